/*
 * Single-method callback carrying an integer code and a message on failure.
 */
package com.torrora.android.sdk.listener;

public interface BindFailedListener {
    void onFailed(int code, String message);
}
