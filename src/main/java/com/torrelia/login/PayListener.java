package com.torrelia.login;

/**
 * Declares three callbacks: the completed reset, the request for a mail code, and cancel.
 */
public interface PayListener {

    void onComplete(String account, String code, String newPassword);

    void sendCode(String account, int type);

    void onCancel();
}
