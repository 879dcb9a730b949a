package com.torrelia.login;

/**
 * The success result is untyped, so the caller must cast it.
 */
public interface ResultCallback {
    void onFailed(ApiException2 e);

    void onSuccess(Object result);
}
