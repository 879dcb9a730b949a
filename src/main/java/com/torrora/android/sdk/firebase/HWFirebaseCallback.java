/*
 * Interface the host implements; token events carry the push token string, and onGetToken adds
 * whether the request succeeded.
 */
package com.torrora.android.sdk.firebase;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The host's Firebase messaging callback, kept in CallbackRegistry: a new push token, the result of
 * a token request and a received message.
 */
public interface HWFirebaseCallback {
    void onNewToken(String token);

    void onGetToken(boolean success, String token);

    void onMessageReceived(RemoteMessage remoteMessage);
}
