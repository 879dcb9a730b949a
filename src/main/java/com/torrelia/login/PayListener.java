package com.torrelia.login;

/**
 * Declares three callbacks: completion with three strings, status with an int, and cancel.
 */
public interface PayListener {

    void onComplete(String str, String str2, String str3);

    void onStatus(String str, int i);

    void onCancel();
}
