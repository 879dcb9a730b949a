/*
 * Singleton that stores the DMA consent choice and then passes it to Firebase Analytics through
 * reflection, so it runs whether or not the host links that library.
 */
package com.torrora.android.sdk.firebase

import android.content.Context
import android.util.Log
import com.torrelia.login.AgreementStore
import com.torrora.android.sdk.SDKImpl

/**
 * The SDK's Firebase side. setDMAConfig keeps the player's DMA consent choice (1 granted, 0 denied)
 * where DMAOptionUI2ConfigActivity reads it back, and hands it to Firebase Analytics when the host
 * ships it.
 */
class HWFirebaseManager private constructor() {

    /**
     * Stores before applying, so the choice is kept even when Analytics is absent or setting
     * consent throws.
     */
    fun setDMAConfig(granted: Boolean) {
        val context = SDKImpl.getInstance().getContext()
        AgreementStore.putInt(context, "SDK_DMA_OPTION", "firebase", if (granted) 1 else 0)
        Log.d(TAG, "setDMAConfig $granted")
        applyConsent(context, granted)
    }

    /** Firebase Analytics is optional for the host, so it is reached by name only. */
    private fun applyConsent(context: Context, granted: Boolean) {
        try {
            val analytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val typeClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentType")
            val statusClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentStatus")
            // Looks the status up by constant name on the enum, e.g. granted true reads
            // ConsentStatus.GRANTED.
            val status = statusClass.getField(if (granted) "GRANTED" else "DENIED").get(null)
            // Every consent type the linked library declares maps to the same status, so granting
            // or denying is all or nothing.
            val consent = typeClass.enumConstants.associateWith { status }
            val instance = analytics.getMethod("getInstance", Context::class.java).invoke(null, context)
            analytics.getMethod("setConsent", Map::class.java).invoke(instance, consent)
        } catch (e: ClassNotFoundException) {
            // Reached when Analytics is not linked; any other failure, such as a missing method,
            // falls to the next catch and is only logged, never rethrown.
            Log.d(TAG, "not include firebase analytics")
        } catch (e: Exception) {
            Log.d(TAG, "set firebase consent ex " + e.message)
        }
    }

    companion object {
        private const val TAG = "GSFirebaseManager"
        private val instance = HWFirebaseManager()

        @JvmStatic
        fun getInstance(): HWFirebaseManager = instance
    }
}
