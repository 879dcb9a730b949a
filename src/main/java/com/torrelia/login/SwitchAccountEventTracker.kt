/*
 * Turns each step of an account switch into a debug log line plus one trace event. The steps run
 * from the switch click through guest, email, Facebook, Google and third-party-auth logins and
 * password reset to the final switch outcome. The object holds no state and enforces no order: a
 * success sent without its start is forwarded unchanged, so callers choose the sequence, usually
 * one start call followed by one success, failed or cancel call. The listener is fetched again on
 * every call, so whatever the registry returns at that moment receives the event. Its onEvent runs
 * synchronously inside each call, on the caller's thread.
 */
package com.torrelia.login

import android.util.Log

import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

/**
 * Each method logs under the "SwitchAccountEvent" tag and forwards one LoginEvent to
 * CallbackRegistry.getSwitchTraceListener(). When the host registered no listener, its no-op
 * default takes the event and only the log line is written.
 */
object SwitchAccountEventTracker {

    fun onClickSwitch() {
        Log.d("SwitchAccountEvent", "click SwitchAccount")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.CLICK_SWITCH, "click switch btn"
        )
    }

    fun onShowLoginView() {
        Log.d("SwitchAccountEvent", "switch ShowLoginView")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SHOW_LOGIN_VIEW, "show login view"
        )
    }

    fun onGuestLoginStart() {
        Log.d("SwitchAccountEvent", "switchGuestLoginStart")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_START, "guest login start"
        )
    }

    /**
     * Failed methods add the caller's error after a comma with no space. For example, error
     * "timeout" gives "guest login failed,timeout" and an empty error gives "guest login failed,".
     * The log line leaves the error out, so only the listener sees it.
     */
    fun onGuestLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_FAILED, "guest login failed,$error"
        )
    }

    fun onGuestLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS, "guest login success"
        )
    }

    fun onEmailLoginStart() {
        Log.d("SwitchAccountEvent", "switchEmailLoginStart")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_START, "email login start"
        )
    }

    fun onEmailLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_FAILED, "email login failed,$error"
        )
    }

    fun onEmailLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS, "email login success"
        )
    }

    /**
     * Only the exact string "6" selects a FACEBOOK_ event. Any other value, including "" or "2",
     * falls to the GOOGLE_ variant, so "6" sends FACEBOOK_LOGIN_VERIFY_START and "2" sends
     * GOOGLE_LOGIN_VERIFY_START.
     */
    fun onThirdLoginAuthStart(loginType: String) {
        // loginType appears only in this log line. The listener gets fixed text, so the chosen
        // enum value is the only sign of the type that reaches it.
        Log.d("SwitchAccountEvent", "switchThreeLoginAuthStart:" + loginType)
        CallbackRegistry.getSwitchTraceListener().onEvent(
            when (loginType) {
                "6" -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_START
                else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_START
            }, "third login auth start"
        )
    }

    /**
     * Uses the same "6"-or-else mapping as onThirdLoginAuthStart. All three auth methods must keep
     * matching branches, or a start and its outcome would name different providers.
     */
    fun onThirdLoginAuthSuccess(loginType: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithSuccess:" + loginType)
        CallbackRegistry.getSwitchTraceListener().onEvent(
            when (loginType) {
                "6" -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_SUCCESS
                else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_SUCCESS
            }, "third login auth success"
        )
    }

    /**
     * The error goes into the message and loginType goes only into the log. For example, ("6",
     * "denied") logs "switch threeLoginAuthFinishWithFail:6" and sends
     * FACEBOOK_LOGIN_VERIFY_FAILED with "third login auth failed,denied".
     */
    fun onThirdLoginAuthFailed(loginType: String, error: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithFail:" + loginType)
        CallbackRegistry.getSwitchTraceListener().onEvent(
            when (loginType) {
                "6" -> SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_VERIFY_FAILED
                else -> SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_VERIFY_FAILED
            }, "third login auth failed,$error"
        )
    }

    /**
     * Reports the outcome of the whole switch. None of the per-method success methods here sends
     * it, so the caller must call it separately after, say, onGoogleLoginSuccess.
     */
    fun onSwitchLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_SUCCESS, "switch success"
        )
    }

    /**
     * Unlike the other methods, this passes the caller's nullable text straight through as the
     * message. A null message therefore reaches the listener as null rather than as fixed text.
     */
    fun onSwitchLoginFailed(message: String?) {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_FAILED, message
        )
    }

    /**
     * Cancel events exist only for the whole switch, Facebook and Google. Guest, email and
     * password-reset flows have no cancel method in this object.
     */
    fun onSwitchLoginCancel() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithCancel")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.SWITCH_END_WITH_CANCEL, "switch cancel"
        )
    }

    fun onFacebookLoginStart() {
        Log.d("SwitchAccountEvent", "switchFbLoginStart")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_START, "facebook login start"
        )
    }

    fun onFacebookLoginCancel() {
        Log.d("SwitchAccountEvent", "fbLoginFinishWithCancel")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL, "facebook login cancel"
        )
    }

    /**
     * error is a non-null String, so a Kotlin caller cannot pass null here as it can to
     * onSwitchLoginFailed.
     */
    fun onFacebookLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED, "facebook login failed,$error"
        )
    }

    fun onFacebookLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS, "facebook login success"
        )
    }

    /**
     * Sends GOOGLE_LOGIN_START, a different enum value from the GOOGLE_LOGIN_VERIFY_START sent by
     * onThirdLoginAuthStart. The two calls are independent, and one does not imply the other.
     */
    fun onGoogleLoginStart() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginStart")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_START, "google login start"
        )
    }

    fun onGoogleLoginCancel() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithCancel")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL, "google login cancel"
        )
    }

    fun onGoogleLoginFailed(error: String) {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED, "google login failed,$error"
        )
    }

    fun onGoogleLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS, "google login success"
        )
    }

    /**
     * The password-reset events are reported under the same switch log tag but send no switch
     * outcome. A reset success leaves the switch still open.
     */
    fun onResetPasswordStart() {
        Log.d("SwitchAccountEvent", "switch resetPasswordStart")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_START, "reset password start"
        )
    }

    fun onResetPasswordFailed(error: String) {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithFail")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_FAILED, "reset password failed,$error"
        )
    }

    fun onResetPasswordSuccess() {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithSuccess")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.RESET_PASSWORD_END_WITH_SUCCESS, "reset password success"
        )
    }

    /**
     * A back press is reported only as CLICK_VIEW_BACK. If the switch should also be recorded as
     * cancelled, the caller must call onSwitchLoginCancel as well.
     */
    fun onLoginViewBack() {
        Log.d("SwitchAccountEvent", "switchLoginViewOnBack")
        CallbackRegistry.getSwitchTraceListener().onEvent(
            SwitchAccountEventTraceListener.LoginEvent.CLICK_VIEW_BACK, "click back"
        )
    }
}
