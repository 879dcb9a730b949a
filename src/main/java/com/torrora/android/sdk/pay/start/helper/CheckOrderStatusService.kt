/*
 * Polls the server for an order's result on a background thread and announces the outcome over
 * EventBus. Each start request becomes a message to a HandlerThread looper. The handler reads the
 * order_number extra and queues a poll Runnable on that same looper. The Runnable queries
 * /v1/auth/queryOrder up to three times, 1.5 seconds apart while the answer is 202, and posts a
 * success or cancel NamedResult. A 201 ends polling with no event.
 */
package com.torrora.android.sdk.pay.start.helper

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import org.greenrobot.eventbus.EventBus
import com.torrelia.login.ConnectManager
import com.torrelia.login.HttpClient
import com.torrelia.login.NamedResult
import org.json.JSONObject
import java.util.LinkedHashMap

class CheckOrderStatusService : Service() {

    private lateinit var serviceLooper: Looper
    private lateinit var serviceHandler: CheckOrderStatusService.ServiceHandler

    // Handler that receives messages from the thread
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            val intent = msg.obj as Intent?
            handleIntent(intent)
            // This runs right after the first poll is queued, before any query has run;
            // stopSelf(startId) stops the service only if no later start request has arrived.
            stopSelf(msg.arg1)
        }
    }

    override fun onCreate() {
        // All handler work, polls included, runs on this one looper, so queries for different
        // orders never run at the same time.
        HandlerThread("CheckOrderStatus", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
            serviceLooper = looper

            // Start up the thread running the service: a separate,
            // background-priority thread instead of the process's main thread.
        }
        serviceHandler = ServiceHandler(serviceLooper)
    }

    override fun onDestroy() {
        Log.d("GSCkOrderStatusService", "service done")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("GSCkOrderStatusService", "service starting");

        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        serviceHandler.obtainMessage().also { msg ->
            msg.arg1 = startId
            msg.obj = intent
            serviceHandler.sendMessage(msg)
        }

        // If the system restarts the service it may deliver a null intent; handleIntent then finds
        // no order number and does nothing.
        return START_STICKY
    }

    private fun handleIntent(intent: Intent?) {
        val orderNumber = intent?.getStringExtra("order_number")
        startOrderPolling(orderNumber)
    }

    private fun startOrderPolling(orderNumber: String?) {
        orderNumber ?: return

        val pollHandler = Handler(serviceLooper)
        pollHandler.post(object : Runnable {
            // Counts down before each query, and a 202 is retried only while attempts remain, so a
            // third 202 falls through to the cancel event.
            var remainingAttempts = 3

            override fun run() {
                if (remainingAttempts > 0) {
                    remainingAttempts--
                    val result = queryOrderResultCode(orderNumber)
                    if (result == 200) {
                        Log.d("GSCkOrderStatusService", "Order completed")
                        EventBus.getDefault().post(NamedResult("action.check_pay_success",orderNumber))
                        return
                    } else if (result == 202 && remainingAttempts > 0) {
                        pollHandler.postDelayed(this, 1500)
                    } else if (result == 201) {
                        Log.d("GSCkOrderStatusService", "Order information not found, "+orderNumber)
                        return
                    } else {
                        // Reached for any other code: -1 from a failed request or parse, 0 when
                        // data has no resultCode, and a 202 on the last attempt.
                        EventBus.getDefault().post(NamedResult("action.check_pay_cancel",orderNumber))
                        Log.d("GSCkOrderStatusService", "Order check failed after 3 attempts")
                    }
                }
            }
        })
    }

    companion object

    private fun queryOrderResultCode(orderNumber: String): Int {
        val params: MutableMap<String, String> = LinkedHashMap<String, String>().apply {
            put("orderNo", orderNumber)
        }
        // Sends the order number as orderNo; the code is read from the response JSON at
        // data.resultCode.
        val result = ConnectManager.getInstance().request("/v1/auth/queryOrder", HttpClient.buildParams(params))
        try {
            // A null response becomes an empty string, which fails to parse, so the catch returns
            // -1.
            val json = JSONObject(result?.toString() ?: "")
            if (json.has("data")) {
                val jsonObject = json.optJSONObject("data")
                if (jsonObject != null) {
                    return jsonObject.optInt("resultCode")
                }
            }
        } catch (ex: Exception) {
            Log.w("GSCkOrderStatusService", "checkOrder $result")
            return -1
        }
        return -1
    }
}
