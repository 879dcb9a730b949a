/*
 * Single-method callback with no arguments, signalling only that something finished.
 */
package com.torrora.android.sdk.listener;

public interface CallBackListener {
    void onFinish();
}
