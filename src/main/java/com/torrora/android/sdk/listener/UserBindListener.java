/*
 * Single-method callback reporting a bind result as an integer code and message.
 */
package com.torrora.android.sdk.listener;

public interface UserBindListener {
    void onResult(int code, String message);
}
