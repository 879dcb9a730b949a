/*
 * Reads DataTower settings from the app metadata and starts the SDK only when an app id is present
 * and the SDK class can be loaded. It then forwards purchase reports to the IAP reporter. The
 * private initialized flag is the shared state: init must succeed first, and both report methods
 * return silently until it has.
 */
package com.torrelia.login

import ai.datatower.analytics.DT
import ai.datatower.iap.DTIAPReport
import android.content.Context
import android.util.Log

object DataTowerTracker {

    /**
     * Set to true only at the end of a successful init, and nothing in this object resets it.
     */
    private var initialized = false

    fun init(context: Context) {

        val appId = MetaDataReader.getString(context, "DataTower_AppID")
        val serverUrl = MetaDataReader.getString(context, "DataTower_ServerUrl")
        val channel = MetaDataReader.getString(context, "DataTower_Channel")
        val debug = MetaDataReader.getBoolean(context, "DataTower_Debug")

        // 必填校验
        if (appId.isNullOrEmpty()) {
            // Returning here leaves initialized false, so every later report is dropped.
            return
        }

        try {
            // The class is looked up by name before it is used; if lookup fails, init returns
            // without starting the SDK.
            Class.forName("ai.datatower.analytics.DT")
        } catch (e: ClassNotFoundException) {
            return
        } catch (e: Exception) {
            return
        }

        // 初始化 DataTower SDK
        DT.initSDK(
            context,
            appId,
            serverUrl,
            channel,
            debug,
            Log.VERBOSE,
            false
        )

        // Set only after initSDK returns; if that call throws, the flag stays false.
        initialized = true
    }

    @Suppress("UNUSED_PARAMETER")
    fun reportPurchase(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        price: Double,
        currency: String,
        purchaseData: Any?
    ) {
        if (!initialized) return
        // Only the order number, goods id, price and currency are forwarded. qkOrderNo, goodsName
        // and purchaseData are not sent, and an empty map is passed as extra properties.
        reportIapPurchase(
            orderId = gameOrderNo,
            productId = goodsId,
            price = price,
            currency = currency,
            extProperties = mutableMapOf()
        )
    }

    /**
     * Can be called directly to attach extra properties; a null map is passed through unchanged.
     */
    fun reportIapPurchase(
        orderId: String,
        productId: String,
        price: Double,
        currency: String,
        extProperties: Map<String, Any>?
    ) {
        if (!initialized) return
        DTIAPReport.reportPurchaseSuccess(orderId, productId, price, currency, extProperties)
    }
}
