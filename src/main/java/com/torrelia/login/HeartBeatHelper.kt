/*
 * Posts a heartbeat request to the server every 60 seconds on the main looper. start and stop
 * decide whether the repeating task is scheduled. enable and disable only decide whether each run
 * actually sends, so a helper that is started but disabled keeps rescheduling without making
 * network calls.
 */
package com.torrelia.login

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object HeartBeatHelper {
    private var enabled = false
    val handler: Handler = Handler(Looper.getMainLooper())
    private val heartBeatTask = object : Runnable {
        override fun run() {
            sendHeartBeat()
            handler.postDelayed(this, 60000L) // 每60秒执行一次
        }
    }

    private fun sendHeartBeat() {
        if (!enabled) {
            return
        }
        HttpClient.post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    fun enable() {
        enabled = true
    }

    fun start() {
        // The first heartbeat runs 60 seconds after start, not immediately.
        handler.postDelayed(heartBeatTask, 60000L)
    }

    fun disable() {
        enabled = false
    }

    fun stop() {
        handler.removeCallbacks(heartBeatTask)
    }

    internal class HeartBeatCallback : ResultCallback<Any?> {
        override fun onSuccess(data: Any?) {
            handleResult(data as JSONObject)
        }

        override fun onFailed(error: ApiException2) {
            Log.w("GSHeartBeatHelper", error.message ?: "onFailed")
        }

        fun handleResult(result: JSONObject) {
            Log.d("GSHeartBeatHelper", "success")
        }
    }
}
