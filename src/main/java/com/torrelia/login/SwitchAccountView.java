/*
 * Actions the account-switch login screens ask of their host: login with credentials or extra
 * tokens, guest login, navigation and error display.
 */
package com.torrelia.login;

public interface SwitchAccountView {
    void login(String account, String password);

    void loginWithExtras(String uid, String userName, String accessToken, String appToken, String openType);

    void onLoginCancel();

    void showResetOneFragment();

    void onGuestLogin();

    void onLoginExit();

    void showRegisterFragment();

    void showError(String msg);

    void showLogin(int type);
}
