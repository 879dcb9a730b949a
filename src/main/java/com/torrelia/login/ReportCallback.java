package com.torrelia.login;

/**
 * A sign-in provider's answer. log with five strings is a success (uid, user name, access token,
 * app token, open type), log(openType, message) a failure and flush(openType) a cancel.
 */
public interface ReportCallback {
    void flush();

    void flush(String openType);

    void log();

    void log(String json);

    void log(String uid, String userName, String accessToken, String appToken, String openType);

    void log(String openType, String message);
}
