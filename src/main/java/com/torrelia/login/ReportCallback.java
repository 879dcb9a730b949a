/*
 * The shared sign-in code in this package calls only onLoginSuccess, onLoginFailure or
 * onLoginCancel, and only one of them for each sign-in.
 */
package com.torrelia.login;

/**
 * A sign-in provider's answer: onLoginSuccess (uid, user name, access token, app token, open type),
 * onLoginFailure(openType, message) or onLoginCancel(openType).
 */
public interface ReportCallback {
    void onComplete();

    void onLoginCancel(String openType);

    void log();

    void log(String json);

    void onLoginSuccess(String uid, String userName, String accessToken, String appToken, String openType);

    void onLoginFailure(String openType, String message);
}
