/*
 * Gives empty bodies for the login and logging callbacks, so a subclass overrides only the ones it
 * needs, and any left alone simply do nothing.
 */
package com.torrelia.login;

public abstract class ReportAdapter implements ReportCallback {

    @Override
    public void onComplete() {

    }

    @Override
    public void onLoginCancel(String openType) {

    }

    @Override
    public void log() {

    }

    @Override
    public void log(String json) {

    }

    @Override
    public void onLoginSuccess(String uid, String userName, String accessToken, String appToken, String openType) {

    }

    @Override
    public void onLoginFailure(String openType, String message) {

    }
}
