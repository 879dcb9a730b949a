package com.torrelia.login;

/**
 * Raw uses get the success result untyped, so the caller must cast it.
 */
public interface ResultCallback<T> {
    void onFailed(ApiException2 e);

    void onSuccess(T result);
}
