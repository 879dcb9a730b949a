/*
 * Wraps the Kochava tracker. init checks that the SDK class exists and that an app GUID is set in
 * the metadata, picks a log level from a debug flag, starts the tracker, and only then sets the
 * private initialized flag. Every tracking method checks that flag first and does nothing until
 * init has succeeded. Events are built from a standard type or a custom name, with map values
 * copied as custom fields, or sent as a raw name with an optional string. Login registers identity
 * links, and purchases send a purchase event with a Google Play receipt when extra is a billing
 * Purchase.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.kochava.tracker.Tracker
import com.kochava.tracker.events.Event
import com.kochava.tracker.events.EventApi
import com.kochava.tracker.events.EventType
import com.kochava.tracker.events.EventTypeApi
import com.kochava.tracker.events.Events
import com.kochava.tracker.log.LogLevel

object KochavaTracker {

    /**
     * Set only after startWithAppGuid returns; read by every tracking method below.
     */
    private var initialized = false

    /**
     * Sends a registration-complete event named register_success, with uid and userName as custom
     * string fields.
     */
    fun trackRegister(uid: String, userName: String, type: String) {
        if (!initialized) return
        Event.buildWithEventType(EventType.REGISTRATION_COMPLETE)
            .setName("register_success")
            .setCustomStringValue("uid", uid)
            .setCustomStringValue("userName", userName)
            .send()
    }


    fun init(context: Context) {

        // 1. 类不存在就直接不用
        try {
            Class.forName("com.kochava.tracker.Tracker")
        } catch (e: ClassNotFoundException) {
            // Returning here means Tracker is never touched, so initialized stays false.
            return
        }

        // 2. 读不到 GUID 就不用
        val appGuid = MetaDataReader.getString(context, "kochava_app_guid")
        // isEmpty treats both null and an empty string as missing.
        if (TextUtils.isEmpty(appGuid)) {
            Log.d("GSKochava", "app_guid is empty")
            return
        }

        // 3. 按 kochava_debug 开关设置日志级别
        if (MetaDataReader.getBoolean(context, "kochava_debug")) {
            Tracker.getInstance().setLogLevel(LogLevel.TRACE)
        } else {
            Tracker.getInstance().setLogLevel(LogLevel.INFO)
        }

        // 4. 初始化SDK
        Tracker.getInstance().startWithAppGuid(
            context.applicationContext,
            appGuid
        )

        initialized = true
        Log.d("GSKochava", "init")
    }




    fun trackEventByType(
        eventType: EventTypeApi,
        eventName: String?,
        params: Map<String, Any>?
    ) {
        if (!initialized) return
        Log.d("GSKochava", "track1 $eventType")
        val event: EventApi = Event.buildWithEventType(eventType)
        // With a null name, no name is set and the event keeps only its type.
        if (eventName != null) {
            event.setName(eventName)
        }

        // Only String, Boolean and Double values become fields. For example, "level" to 5 (an Int)
        // is skipped, while "level" to 5.0 is sent as a number.
        params?.forEach { (key, value) ->
            when (value) {
                is String -> event.setCustomStringValue(key, value)
                is Boolean -> event.setCustomBoolValue(key, value)
                is Double -> event.setCustomNumberValue(key, value)
                // 其他类型忽略
                else -> {}
            }
        }

        event.send()
    }


    /**
     * Sends a bare event by name through the Events singleton; a null name sends nothing.
     */
    fun trackEvent(event: String?) {
        if (!initialized || event == null) return
        Log.d("GSKochava", "track2 $event")
        Events.getInstance().send(event)
    }

    fun trackEventWithParams(event: String?, params: String) {
        if (!initialized || event == null) return
        Log.d("GSKochava", "track3 $event")
        // The params string is handed over as-is, with no parsing here.
        Events.getInstance().sendWithString(event, params)
    }

    fun trackEventWithProperties(eventName: String?, properties: Map<String, Any>?) {
        if (!initialized) return
        Log.d("GSKochava", "track4 $eventName")
        // A null name is still logged above, but no event is built or sent. Values follow the same
        // type rules as trackEventByType.
        if (eventName != null) {
            val event = Event.buildWithEventName(eventName)
            properties?.forEach { (key, value) ->
                when (value) {
                    is String -> event.setCustomStringValue(key, value)
                    is Boolean -> event.setCustomBoolValue(key, value)
                    is Double -> event.setCustomNumberValue(key, value)
                    // 其他类型忽略
                    else -> {}
                }
            }
            event.send()
        }
    }

    fun trackLogin(
        uid: String,
        userName: String,
        type: String
    ) {
        if (!initialized) return
        Log.d("GSKochava", "loginSuccess")
        // Registers the uid and the user name as identity links; no event is sent.
        Tracker.getInstance().registerIdentityLink("User ID", uid)
        Tracker.getInstance().registerIdentityLink("Login", userName)
    }

    fun trackPurchase(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        price: Double,
        currency: String,
        extra: Any?
    ) {
        if (!initialized) return
        Log.d("GSKochava", "paySuccess")
        // Only price, goodsName and currency go into the event; the order numbers and goodsId are
        // not sent.
        if (extra != null) {
            when (extra) {

                // extra 是 Google 的 Purchase -> 走 receipt 模式
                is Purchase -> {
                    val event = Event.buildWithEventType(EventType.PURCHASE)
                        .setPrice(price)
                        .setName(goodsName)
                        .setCurrency(currency)
                    // Attaching the Purchase's original JSON and signature makes this a
                    // receipt-carrying purchase event.
                    event.setGooglePlayReceipt(
                        extra.originalJson,
                        extra.signature
                    ).send()

                }

                // extra 不是 Google Purchase -> 普通购买事件
                else -> {
                    // Any extra that is not a Purchase, such as a String, produces the same plain
                    // event as a null extra.
                    Event.buildWithEventType(EventType.PURCHASE)
                        .setPrice(price)
                        .setName(goodsName)
                        .setCurrency(currency)
                        .send()
                }
            }
        } else {
            // extra 为 null -> 普通购买事件
            Event.buildWithEventType(EventType.PURCHASE)
                .setPrice(price)
                .setName(goodsName)
                .setCurrency(currency)
                .send()
        }
    }
}
