/*
 * Routes third-party account bind, unbind and bind-check requests, identified by login type
 * strings, to their SDK screens, with the email type "13" handled on its own paths.
 * toggleThirdBind reads the current user's bind record and passes the matching flag to launchBind.
 * launchBind either opens the email screens or hands off to
 * DefaultLoginCallback.onBindStateChanged. The other entry points store the caller's listener in
 * CallbackRegistry and then start the matching activity, except where the email type is answered
 * directly.
 */
package com.torrelia.login

import android.app.Activity
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.CheckThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.ThirdBindActivity
import com.torrora.android.sdk.user.activity.ThirdUnBindActivity

/**
 * 第三方绑定辅助类
 * 业务模块
 */
object ThirdBindHelper {
    
    /**
     * 切换第三方绑定状态
     * @param loginOpenType 登录方式类型
     */
    fun toggleThirdBind(loginOpenType: String) {
        // With no logged-in user or no bind record, the code falls back to a new QGUserBindInfo
        // instead of stopping.
        val record: QGUserBindInfo = LoginSession.userData?.getBindInfo() ?: QGUserBindInfo()
        var isBound: Boolean = false

        // Each known type string selects one flag of the record; for example, "13" reads
        // isBindEmail. An unknown string returns without launching anything.
        when (loginOpenType) {
            "13" -> {
                isBound = record.isBindEmail
            }
            "14" -> {
                isBound = record.isBindVk
            }
            "16" -> {
                isBound = record.isBindApple
            }
            "17" -> {
                isBound = record.isBindPlay
            }
            "21" -> {
                isBound = record.isBindTapTap
            }
            "31" -> {
                isBound = record.isBindKaKao
            }
            "6" -> {
                isBound = record.isBindFacebook
            }
            "27" -> {
                isBound = record.isBindTikTok
            }
            "8" -> {
                isBound = record.isBindGoogle
            }
            "9" -> {
                isBound = record.isBindNaver
            }
            "10" -> {
                isBound = record.isBindTwitter
            }
            "11" -> {
                isBound = record.isBindLine
            }
            else -> return
        }
        // The !! throws if the SDK has no current activity.
        val activity = SDKImpl.getInstance().getActivity()!!
        this.launchBind(activity, isBound, loginOpenType)
    }
    
    /**
     * 启动绑定操作
     * @param activity Activity上下文
     * @param isBound 当前是否已绑定
     * @param loginOpenType 登录方式类型
     */
    fun launchBind(activity: Activity, isBound: Boolean, loginOpenType: String) {
        // 邮箱绑定走独立路由
        if ("13" == loginOpenType) {
            // For email, a bound account goes to SDKImpl.navigate(1) and an unbound one opens
            // BindEmailActivity. The return keeps email off the generic path below.
            if (isBound) {
                SDKImpl.getInstance().navigate(1)
            } else {
                // 当前未绑定 => 打开邮箱绑定
                BindEmailActivity.start(activity)
            }
            return
        }
        
        // 其他第三方绑定
        DefaultLoginCallback.onBindStateChanged(activity, isBound, loginOpenType)
    }
    
    /**
     * 绑定第三方账号
     */
    fun bindThirdAccount(activity: Activity, loginOpenType: String, isFromUserCenter: Boolean, listener: UserBindListener) {
        // The listener is stored before the email check, so it stays registered even when the call
        // is answered at once.
        CallbackRegistry.setUserBindListener(listener)

        if ("13" == loginOpenType) {
            val userData = LoginSession.userData
            // Email counts as bound only when bindEmail exists and its isBind is true; the
            // listener then gets code 0 and no screen is opened.
            if (userData != null && userData.getBindInfo() != null
                && (userData.getBindInfo()!!.bindEmail != null)
                && userData.getBindInfo()!!.bindEmail!!.isBind
            ) {
                listener.onResult(0, "already bound")
                return
            }

            BindEmailActivity.start(activity)
            return
        }

        ThirdBindActivity.launch(activity, loginOpenType, isFromUserCenter)
    }
    
    /**
     * 解绑第三方账号
     */
    fun unbindThirdAccount(activity: Activity, loginOpenType: String, isFromUserCenter: Boolean, listener: UserUnBindListener) {
        // Email unbinding is refused with code -3 before any listener is registered.
        if ("13" == loginOpenType) {
            listener.onResult(-3, "Operation not supported")
            return
        }

        CallbackRegistry.setUserUnBindListener(listener)
        ThirdUnBindActivity.launch(activity, loginOpenType, isFromUserCenter)
    }
    
    /**
     * 检查第三方绑定状态
     */
    fun checkThirdBind(activity: Activity, openType: String, listener: CheckThirdBindListener) {
        CallbackRegistry.setCheckThirdBindListener(listener)
        CheckThirdBindHelpActivity.start(activity, openType)
    }
}
