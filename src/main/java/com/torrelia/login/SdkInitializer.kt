/*
 * Starts AppsFlyer, AIHelp and Adjust from the event-tool settings in LoginSession's init data.
 * Each SDK starts only when its key or token is non-empty. A missing config object yields an empty
 * string, so that SDK is skipped.
 */
package com.torrelia.login

import android.content.Context
import android.text.TextUtils

/** 第三方 SDK（AppsFlyer、AIHelp、Adjust）初始化入口 */
object SdkInitializer {

    fun initAppsFlyerAndAiHelp(context: Context) {
        val devKey = LoginSession.getInitData().productConfig.evtTool?.afConfig?.devKey.orEmpty()
        // A missing production flag counts as false, so the negated value passed to init is true.
        val production = LoginSession.getInitData().productConfig.evtTool?.afConfig?.production == true
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerHelper.create().init(context, devKey, !production)
        }

        val appkey = LoginSession.getInitData().productConfig.evtTool?.aihelpConfig?.appkey.orEmpty()
        val aiAppId = LoginSession.getInitData().productConfig.evtTool?.aihelpConfig?.appid.orEmpty()
        val domain =
            LoginSession.getInitData().productConfig.evtTool?.aihelpConfig?.domain ?: ""
        // AIHelp needs only appkey to start; a missing domain or appid is passed as an empty
        // string.
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpInitializer.init(context, appkey, domain, aiAppId)
        }
    }

    fun initAdjust(context: Context) {
        val appToken = LoginSession.getInitData().productConfig.evtTool?.adjustConfig?.appToken.orEmpty()
        // As with AppsFlyer, the inverted flag is true unless production is explicitly true.
        val production = LoginSession.getInitData().productConfig.evtTool?.adjustConfig?.production == true
        if (!TextUtils.isEmpty(appToken)) {
            EventReporter.create().initAdjust(context, appToken, !production)
        }
    }
}
