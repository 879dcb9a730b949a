/*
 * Parameters are turned into strings on the caller's thread, the blocking ConnectManager call runs
 * on a cached thread pool, and the resulting JSON is posted back to the main looper for dispatch.
 */
package com.torrelia.login

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Sends a request through ConnectManager off the main thread and answers on it: the whole JSON
 * when "result" is true, else an ApiException2 with the server's "code" and "error".
 */
object HttpClient {

    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Every value as text, with the signed-in player's uid and token when there is one. */
    @JvmStatic
    fun buildParams(params: Map<String, *>?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        LoginSession.userData?.let {
            // uid and token are inserted first, so a caller's own "uid" or "token" entry
            // overwrites them.
            result["uid"] = it.uid
            result["token"] = it.token
        }
        // Null values are skipped rather than sent as the text "null".
        params?.forEach { (key, value) -> if (value != null) result[key] = value.toString() }
        return result
    }

    @JvmStatic
    fun <T> post(path: String, params: Map<String, *>?, callback: ResultCallback<T>?) {
        val body = buildParams(params)
        executor.execute {
            val json = ConnectManager.getInstance().request(path, body)
            mainHandler.post { deliver(json, callback) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> deliver(json: JSONObject, callback: ResultCallback<T>?) {
        if (callback == null) return
        // A response without a "result" key counts as success, and a failure without "code"
        // reports -1.
        if (json.optBoolean("result", true)) {
            // The JSON object is handed over unchecked, so a callback typed to anything other than
            // JSONObject or a supertype fails with a ClassCastException.
            callback.onSuccess(json as T)
        } else {
            callback.onFailed(ApiException2(json.optInt("code", -1), json.optString("error")))
        }
    }
}
