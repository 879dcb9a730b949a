/*
 * Starts the AppLovin SDK with MAX mediation, but only if three checks pass: its class can be
 * loaded, the Applovin_Enable flag read through MetaDataReader is true, and a non-empty SDK key is
 * found. Any exception during the class or flag check ends the call with a log line. The
 * completion callback only logs success.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

object AppLovinInitializer {

    private var initialized = false

    /**
     * 初始化Applovin
     */
    fun init(context: Context) {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk")
            val enable = MetaDataReader.getBoolean(context, "Applovin_Enable")
            if (!enable) {
                return
            }
            initialized = true
        } catch (e: Exception) {
            Log.d("GSApplovin", "no sdk")
            return
        }
        val sdkKey = MetaDataReader.getString(context, "applovin.sdk.key")
        if (TextUtils.isEmpty(sdkKey)) {
            return
        }
        // The builder takes the key and context, then gets the mediation provider and an empty
        // segment collection before build, so every setting is fixed before initialize runs.
        val initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
        initConfigBuilder.setMediationProvider("max")
        initConfigBuilder.setSegmentCollection(MaxSegmentCollection.builder().build())
        val initConfig = initConfigBuilder.build()
        AppLovinSdk.getInstance(context).initialize(
            initConfig
        ) { onInitComplete(it) }
    }

    private fun onInitComplete(configuration: AppLovinSdkConfiguration) {
        Log.d("GSApplovin", "init sdk success")
    }
}
