package com.torrelia.login;

/**
 * A sign-in provider's answer. log with five strings is a success (uid, user name, access token,
 * app token, open type), log(openType, message) a failure and flush(openType) a cancel.
 */
public interface ReportCallback {
    void flush();

    void flush(String message);

    void log();

    void log(String json);

    void log(String message, String param1, String param2, String value1, String value2);

    void log(String message, String json);
}
