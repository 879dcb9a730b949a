package com.torrelia.login

import android.content.Context
import android.text.TextUtils

/** 第三方 SDK（AppsFlyer、AIHelp、Adjust）初始化入口 */
object SdkInitializer {

    fun initAppsFlyerAndAiHelp(context: Context) {
        val devKey = LoginSession.sdkConfig().productConfig.evtTool?.afConfig?.devKey.orEmpty()
        // A missing or false production flag passes true as the third argument.
        val production = LoginSession.sdkConfig().productConfig.evtTool?.afConfig?.production == true
        // If any config level is missing, devKey is empty and AppsFlyer is skipped.
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerHelper.create().init(context, devKey, !production)
        }

        val appkey = LoginSession.sdkConfig().productConfig.evtTool?.aihelpConfig?.appkey.orEmpty()
        val aiAppId = LoginSession.sdkConfig().productConfig.evtTool?.aihelpConfig?.appid.orEmpty()
        val domain =
            LoginSession.sdkConfig().productConfig.evtTool?.aihelpConfig?.domain ?: ""
        // Only appkey is required; domain and aiAppId may be passed as empty strings.
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpInitializer.init(context, appkey, domain, aiAppId)
        }
    }

    fun initAdjust(context: Context) {
        val appToken = LoginSession.sdkConfig().productConfig.evtTool?.adjustConfig?.appToken.orEmpty()
        val production = LoginSession.sdkConfig().productConfig.evtTool?.adjustConfig?.production == true
        // A missing token skips Adjust entirely.
        if (!TextUtils.isEmpty(appToken)) {
            EventReporter.create().recordFlag(context, appToken, !production)
        }
    }
}
