/*
 * Same shape as LoginEventTraceListener but with a wider event set. Provider sign-ins add
 * VERIFY_START, VERIFY_FAILED and VERIFY_SUCCESS, email and guest logins have START and END steps,
 * password resets are traced, and SWITCH_END_* reports the whole switch's outcome.
 */
package com.torrora.android.sdk.listener;

/**
 * The host's trace of the switch-account screen: one event per step, with an optional message.
 */
public interface SwitchAccountEventTraceListener {
    void onEvent(LoginEvent event, String message);

    /**
     * Distinct from LoginEventTraceListener.LoginEvent although both are named LoginEvent and
     * share constants such as CLICK_VIEW_BACK, so references must name the enclosing interface.
     */
    enum LoginEvent {
        CLICK_SWITCH,
        CLICK_VIEW_BACK,
        EMAIL_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_END_WITH_SUCCESS,
        EMAIL_LOGIN_START,
        FACEBOOK_LOGIN_END_WITH_CANCEL,
        FACEBOOK_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_END_WITH_SUCCESS,
        FACEBOOK_LOGIN_START,
        FACEBOOK_LOGIN_VERIFY_FAILED,
        FACEBOOK_LOGIN_VERIFY_START,
        FACEBOOK_LOGIN_VERIFY_SUCCESS,
        GOOGLE_LOGIN_END_WITH_CANCEL,
        GOOGLE_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_END_WITH_SUCCESS,
        GOOGLE_LOGIN_START,
        GOOGLE_LOGIN_VERIFY_FAILED,
        GOOGLE_LOGIN_VERIFY_START,
        GOOGLE_LOGIN_VERIFY_SUCCESS,
        GUEST_LOGIN_END_WITH_FAILED,
        GUEST_LOGIN_END_WITH_SUCCESS,
        GUEST_LOGIN_START,
        RESET_PASSWORD_END_WITH_FAILED,
        RESET_PASSWORD_END_WITH_SUCCESS,
        RESET_PASSWORD_START,
        SHOW_LOGIN_VIEW,
        SWITCH_END_WITH_CANCEL,
        SWITCH_END_WITH_FAILED,
        SWITCH_END_WITH_SUCCESS
    }
}
