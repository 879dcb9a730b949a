/*
 * Wraps the TikTok Business SDK so that login and registration events are sent only after a
 * successful init. init reads the package name, app id and two flags from manifest metadata. It
 * returns without setting the initialized flag if either id is empty or the SDK class cannot be
 * loaded at runtime. Every other method checks that flag first, so calls made before init, or
 * after an init that returned early, do nothing.
 */
package com.torrelia.login

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName

object TikTokTracker {
    private var initialized: Boolean = false

    fun trackRegistration(uid: String, userName: String, openType: String) {
        if (!initialized) {
            return
        }
        trackEvent(EventName.REGISTRATION)
        Log.d("GSTikTokEvent", "register")
    }

    fun init(activity: Activity) {
        val packageName = MetaDataReader.getString(activity, "TIKTOK_PACKAGE_NAME")
        val appId = MetaDataReader.getString(activity, "TIKTOK_APP_ID")
        val disableIap = MetaDataReader.getBoolean(activity, "TT_DISABLE_AUTO_IAP")
        val isDebug = MetaDataReader.getBoolean(activity, "TT_DEBUG")
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId)) {
            return
        }
        try {
            Class.forName("com.tiktok.TikTokBusinessSdk")
        } catch (e: Exception) {
            return
        }
        Log.d("GSTikTokEvent", "init $appId $packageName")
        val config =
            TikTokBusinessSdk.TTConfig(activity.applicationContext)
                .setAppId(packageName)
                .setTTAppId(appId.substring(2))
        if (!disableIap) {
            config.enableAutoIapTrack()
        }
        if (isDebug) {
            config.openDebugMode().setLogLevel(TikTokBusinessSdk.LogLevel.INFO)
        }
        TikTokBusinessSdk.initializeSdk(config)
        TikTokBusinessSdk.startTrack()
        // Set only after the SDK has been initialized and tracking has started, so an exception
        // from any call above leaves the tracker inactive.
        initialized = true
        Log.d("GSTikTokEvent", "init finish")
    }

    fun identify(externalId: String, externalUserName: String?, phoneNumber: String?, email: String?) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.identify(externalId, externalUserName, phoneNumber, email)
    }

    fun logout() {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.logout()
    }

    fun trackEvent(event: EventName) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.trackTTEvent(event)
    }

    fun trackLogin(uid: String, userName: String, openType: String) {
        if (!initialized) {
            return
        }
        trackEvent(EventName.LOGIN)
        // After the login event, the user is identified with empty phone and email strings.
        identify(uid, userName, "", "")
        Log.d("GSTikTokEvent", "identify")
    }
}
