/*
 * Single-method listener taking one LoginEvent and a message. Sign-in events come as START and END
 * pairs per provider, with END split into CANCEL, FAILED and SUCCESS, alongside page and view
 * steps such as LOGIN_PAGE_OPEN.
 */
package com.torrora.android.sdk.listener;

/**
 * The host's trace of the login screen: one event per step, with an optional message.
 */
public interface LoginEventTraceListener {
    void onEvent(LoginEvent event, String message);

    enum LoginEvent {
        AUTO_LOGIN_CHECK,
        CLICK_VIEW_BACK,
        FACEBOOK_LOGIN_END_WITH_CANCEL,
        FACEBOOK_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_END_WITH_SUCCESS,
        FACEBOOK_LOGIN_START,
        GOOGLE_LOGIN_END_WITH_CANCEL,
        GOOGLE_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_END_WITH_SUCCESS,
        GOOGLE_LOGIN_START,
        LOGIN_PAGE_OPEN,
        LOGIN_START,
        LOGIN_VIEW_CREATE,
        SHOW_LOGIN_VIEW
    }
}
