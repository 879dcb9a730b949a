package com.torrelia.login;

/**
 * Actions that the login fragments call back into on their hosting activity.
 */
public interface SwitchAccountView {
    void login(String account, String password);

    void loginWithExtras(String account, String password, String role, String server, String flag);

    void onAccountCleared();

    void onResetOne();

    void onResetRequest();

    void onSwitchCancel();

    void onSwitchReset();

    void showError(String msg);

    void showLogin(int type);
}
