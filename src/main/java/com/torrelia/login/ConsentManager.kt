package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Handles the Google User Messaging Platform (UMP) consent flow.
 *
 * Manages requesting consent info updates from Google User Messaging Platform
 * and displaying the consent form when required.
 *
 * UMP is optional — if the dependency is not included, all methods return silently.
 */
object ConsentManager {
    private var umpAvailable: Boolean = false

    private var consentInformation: ConsentInformation? = null

    /**
     * Gathers consent information from Google User Messaging Platform.
     * If consent form is available and required, it will be shown automatically.
     * Does nothing if UMP dependency is not included.
     */
    @JvmStatic
    fun gatherConsent(activity: Activity) {
        // The UMP class is probed at runtime. If it cannot be loaded, the flow stops here with
        // umpAvailable false, and no request is made.
        try {
            Class.forName("com.google.android.ump.UserMessagingPlatform")
            umpAvailable = true
        } catch (_: Exception) {
            umpAvailable = false
            return
        }

        // In test mode the debug geography is forced to EEA, so the form can appear on the hashed
        // test device wherever it runs.
        val testMode = MetaDataReader.getBoolean(activity, "UMP_Test")
        val hashedId = MetaDataReader.getString(activity, "UMP_TestDeviceHashedId")

        val params = if (testMode) {
            ConsentRequestParameters.Builder()
                .setConsentDebugSettings(
                    ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(hashedId)
                        .build()
                )
                .setTagForUnderAgeOfConsent(false)
                .build()
        } else {
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
        }

        // ConsentInformation is created once and reused by later calls.
        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        }

        consentInformation?.requestConsentInfoUpdate(
            activity, params, { onConsentInfoUpdated(activity) },
            { error -> onConsentInfoUpdateFailed(error) }
        )
    }

    private fun onConsentInfoUpdated(activity: Activity) {
        Log.d("GSUMPImpl", "requestConsentInfoUpdate successfully")
        // The form is loaded only when UMP reports one is available.
        // loadAndShowConsentFormIfRequired then shows it only if consent is still required.
        if (consentInformation?.isConsentFormAvailable == true) {
            showConsentFormIfRequired(activity)
        } else {
            Log.d("GSUMPImpl", "Consent form is not available ${consentInformation?.consentStatus}")
        }
    }

    private fun showConsentFormIfRequired(activity: Activity) {
        // This guard repeats the runtime check, so the form is never loaded when UMP was not
        // found.
        if (!umpAvailable) return

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onConsentFormDismissed(formError)
        }
    }

    private fun onConsentFormDismissed(formError: FormError?) {
        // A null formError means the flow ended without error, so the message part is logged
        // empty.
        Log.d("GSUMPImpl", "Consent gathering process is complete ${formError?.message.orEmpty()}")
    }

    private fun onConsentInfoUpdateFailed(error: FormError?) {
        // A null error logs nothing.
        error?.let { err ->
            val message = "${err.errorCode}: ${err.message}"
            Log.w("GSUMPImpl", "presentForm requestConsentInfoUpdate--->$message")
        }
    }
}
