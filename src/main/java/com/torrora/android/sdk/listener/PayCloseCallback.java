/*
 * PayActivity's close calls onClose with the order number before starting the order check.
 */
package com.torrora.android.sdk.listener;

/** Told when the web pay screen closes; the order's result follows through the pay callback. */
public interface PayCloseCallback {
    void onClose(String orderId);
}
