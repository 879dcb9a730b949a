/*
 * Starts the AIHelp support SDK only when its class can be loaded, and records in isAIHelpReady
 * whether the SDK's async callback reported success.
 */
package com.torrelia.login

import android.content.Context
import android.util.Log
import net.aihelp.init.AIHelpSupport

object AIHelpInitializer {

    private var isAIHelpReady = false

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        // Probing by name lets the app run without the AIHelp library: a missing class logs and
        // returns before any AIHelpSupport call.
        try {
            Class.forName("net.aihelp.init.AIHelpSupport")
        } catch (e: Exception) {
            Log.d("GSAIHelpHelper", "not found AIHelpSupport")
            return
        }

        AIHelpSupport.setOnAIHelpInitializedAsyncCallback { isSuccess, message ->
            onAIHelpInitialized(isSuccess, message)
        }
        AIHelpSupport.init(context, appKey, domain, appId)
    }

    private fun onAIHelpInitialized(isSuccess: Boolean, message: String?) {
        Log.d("GSAIHelpHelper", "$isSuccess $message")
        isAIHelpReady = isSuccess
    }

}
