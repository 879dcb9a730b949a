/*
 * Turns each step of the login screen into a trace: a fixed LoginEvent paired with a short
 * message, written to logcat and then passed to the listener that CallbackRegistry holds. Every
 * public method funnels into the one private send, so the log line and the listener always get the
 * same text.
 */
package com.torrelia.login

import android.util.Log
import com.torrora.android.sdk.listener.LoginEventTraceListener.LoginEvent

/**
 * The login screen's trace: each method logs under the "LoginEvent" tag and forwards one
 * LoginEvent to CallbackRegistry.getLoginTraceListener(), as SwitchAccountEventTracker does for
 * switching.
 */
object LoginAnalytics {

    /**
     * Logs first, then forwards on the caller's thread, and both receive the identical message.
     */
    private fun send(event: LoginEvent, message: String) {
        Log.d("LoginEvent", message)
        CallbackRegistry.getLoginTraceListener().onEvent(event, message)
    }

    @JvmStatic
    fun onLoginStart() = send(LoginEvent.LOGIN_START, "login start")

    @JvmStatic
    fun onLoginCreate() = send(LoginEvent.LOGIN_VIEW_CREATE, "login view create")

    @JvmStatic
    fun onAutoLoginCheck() = send(LoginEvent.AUTO_LOGIN_CHECK, "check auto login")

    @JvmStatic
    fun onShowLoginView() = send(LoginEvent.SHOW_LOGIN_VIEW, "show login view")

    fun logLoginPageOpen() = send(LoginEvent.LOGIN_PAGE_OPEN, "login page open")

    fun logLoginBack() = send(LoginEvent.CLICK_VIEW_BACK, "click back")

    fun logGoogleLoginClick() = send(LoginEvent.GOOGLE_LOGIN_START, "google login start")

    fun logGoogleLoginSuccess() = send(LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS, "google login success")

    /**
     * The error is appended after a comma as it stands, so a null error gives the message "google
     * login failed,null".
     */
    fun logGoogleLoginError(error: String?) =
        send(LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED, "google login failed,$error")

    fun logGoogleLoginCancel() = send(LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL, "google login cancel")

    fun logFacebookLoginClick() = send(LoginEvent.FACEBOOK_LOGIN_START, "facebook login start")

    fun logFacebookLoginSuccess() =
        send(LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS, "facebook login success")

    /**
     * Same format as the other failure: a null error reads "facebook login failed,null".
     */
    fun logFacebookLoginError(error: String?) =
        send(LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED, "facebook login failed,$error")

    fun logFacebookLoginCancel() =
        send(LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL, "facebook login cancel")
}
