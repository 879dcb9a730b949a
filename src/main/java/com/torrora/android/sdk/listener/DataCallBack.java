/*
 * Two-way result callback: any object on success, a message on failure.
 */
package com.torrora.android.sdk.listener;

public interface DataCallBack {
    void onSuccess(Object data);

    void onFailure(String message);
}
