/*
 * Single-method callback reporting an unbind result as an integer code and message.
 */
package com.torrora.android.sdk.listener;

public interface UserUnBindListener {
    void onResult(int code, String message);
}
