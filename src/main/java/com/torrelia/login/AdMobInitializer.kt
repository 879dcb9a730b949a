/*
 * Starts the Google Mobile Ads SDK only when MetaDataReader returns a non-empty application ID and
 * the SDK class can be loaded, then logs the adapter names once the asynchronous initialization
 * callback runs.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.MobileAds

object AdMobInitializer {
    private var initialized = false

    fun init(context: Context) {

        val appId = MetaDataReader.getString(context, "com.google.android.gms.ads.APPLICATION_ID")
        if (TextUtils.isEmpty(appId)) {
            return
        }

        // The reflective lookup ends the call with a debug log when the ads library is absent at
        // run time.
        try {
            Class.forName("com.google.android.gms.ads.MobileAds")
        } catch (e: ClassNotFoundException) {
            Log.d("GSAdMobImpl", "no admob")
            return
        }

        MobileAds.initialize(context) { initializationStatus ->
            Log.d("GSAdMobImpl", " init status " + initializationStatus.adapterStatusMap.keys)
            initialized = true
        }
    }
}
