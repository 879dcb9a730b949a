/*
 * Single-method callback that reports an integer result code with a message.
 */
package com.torrora.android.sdk.listener;

public interface CheckThirdBindListener {
    void onResult(int code, String message);
}
