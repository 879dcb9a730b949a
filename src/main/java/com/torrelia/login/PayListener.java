package com.torrelia.login;

/**
 * Declares three callbacks: completion with three strings, status with an int, and cancel.
 */
public interface PayListener {

    void onComplete(String account, String code, String newPassword);

    void onStatus(String account, int type);

    void onCancel();
}
