/*
 * Runs the SDK login screen: one content container whose fragments (login, register, two-step
 * password reset, invite code, guest binding) are swapped by replaceFragment, each looked up again
 * by its tag before a new one is built. On create it either shows only a loading state or tries to
 * resume with the last saved auth token, directly or through a confirmation dialog, and otherwise
 * shows the login fragment. Fragment actions show a loading indicator and then call the presenter,
 * which answers through the View callbacks such as onAccountLoginSuccess, onAccountLoginFail and
 * onSendCodeSuccess. Sign-in results from other providers arrive as EventBus events and join the
 * same presenter login path. A finished login is reported to the SDK as a state code (1 for done,
 * 2 for exit) before the activity closes.
 */
package com.torrora.android.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.innerbean.LastLoginInfo;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrora.android.sdk.user.BindEmailActivity;
import com.torrora.android.sdk.utils.log.QGLog;
import com.torrelia.login.SwitchAccountView;
import com.torrelia.login.BaseWaitingFragment;
import com.torrelia.login.ResetPasswordFragment;
import com.sdk.login.AutoLoginDialog;
import com.torrelia.login.RegisterFragment;
import com.torrelia.login.InviteCodeFragment;
import com.torrelia.login.TrashAccountView;
import com.torrelia.login.NamedResult;
import com.torrelia.login.ToastHelper;
import com.torrelia.login.LoginSession;
import com.torrelia.login.LastLoginManager;
import com.torrelia.login.LoginAnalytics;
import com.torrelia.login.RegisterListener;
import com.torrelia.login.CodeSentDialog;
import com.torrelia.login.ReportAdapter;
import com.core.login.LoginCallbackEvent;
import com.sdk.login.LoginPresenter;
import com.torrelia.login.PayListener;
import com.sdk.login.GuestBindFragment;
import com.torrelia.login.AppConfig;
import com.torrelia.login.ResetPasswordFragment2;
import com.torrelia.login.LoginFragment4;
import com.sdk.login.LoginWelcomeDialog;
import com.torrelia.login.BaseFragment;
import com.torrelia.login.DefaultLoginCallback;
import com.sdk.login.LoginFailHintHelper;

/**
 * Implements several listener interfaces so the hosted fragments and dialogs can call back into
 * this one activity, which forwards their requests to the presenter.
 */
public class HWLoginActivity extends MvpBaseActivity<LoginPresenter> implements LoginPresenter.View, AutoLoginDialog.Callback, RegisterListener, PayListener, SwitchAccountView, TrashAccountView {

    /**
     * Shown through LoginFailHintHelper after a failed account login, but only when non-empty; it
     * is static, so a value set once stays for later screens too.
     */
    public static String loginFailHint = "";

    /** The open type of the login the screen started last. */
    public static String loginOpenType = "";

    /**
     * Read from the "autologin" intent extra (default true); tryAutoLogin resumes a saved token
     * only when this and the SDK config both allow it.
     */
    private boolean autoLoginEnabled = true;

    /**
     * Tags let the getXFragment methods find a fragment already held by the fragment manager and
     * reuse it instead of building a new one.
     */
    private final String loginTag = "TAG_Login";
    private final String bindOneTag = "TAG_Bind_ONE";
    private final String bindTwoTag = "TAG_Bind_TWO";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";
    private final String guestTag = "TAG_Guest";
    private final String inviteTag = "TAG_Invite";
    private final String registerTag = "TAG_Register";
    /**
     * Set by getResetTwoFragment so the code-sent dialog's confirm handler can pass the account to
     * the second reset step.
     */
    private ResetPasswordFragment2 resetPasswordFragment;
    /**
     * Holds the dialog from showAutoLoginDialog; handleLoginSuccess uses whether it is null to
     * decide who finishes a token login, and several paths dismiss it when showing.
     */
    private AutoLoginDialog autoLoginDialog;


    /**
     * Stores the auto-login flag that onCreate reads back and records the login start for
     * analytics before launching.
     */
    public static void start(Activity context, boolean autoLogin) {
        Intent intent = new Intent(context, HWLoginActivity.class);
        intent.putExtra("autologin", autoLogin);
        LoginAnalytics.onLoginStart();
        context.startActivity(intent);
    }

    /**
     * 获取当前显示的Fragment
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The current fragment is whichever one occupies the qg_main_content container.
        return fragmentManager.findFragmentById(R.id.qg_main_content);
    }

    private void showAutoLoginDialog(String username, String token) {
        // Skips the dialog once the activity is finishing or destroyed, since it could no longer
        // be displayed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        QGLog.d("GSHWLoginActivity", "showAutoLogin " + username);
        // Passes this activity as the dialog's Callback, so the dialog's outcomes come back
        // through methods such as onTokenLoginRequest.
        autoLoginDialog = AutoLoginDialog.newInstance(username, token, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        autoLoginDialog.show(transaction, "");
    }

    /**
     * Decides what follows a finished login: a guest with CD-key login enabled finishes at once; a
     * guest whose product config asks for binding gets the bind fragment when
     * GuestBindFragment.shouldShow allows; every other case finishes.
     */
    private void checkGuestBindSuggest() {
        Log.d("GSHWLoginActivity", "check show Guest Bind Suggest");
        LoginSession session = LoginSession.INSTANCE;
        if (session.isLoggedIn()
                && session.getUserData().isGuest()
                && InitData.Companion.getShowCDKeyLogin()) {
            notifyGameAndFinish();
            return;
        }
        if (session.isLoggedIn()
                && session.getUserData().isGuest()
                && session.getInitData().getProductConfig().getGuestShowBind()) {
            // Closes the auto-login dialog first so it does not cover the bind fragment; the
            // state-loss-tolerant dismiss still works after state has been saved.
            if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
                autoLoginDialog.dismissAllowingStateLoss();
            }
            // Fetched before the shouldShow check so a newly built fragment already has its
            // listener attached when shown.
            GuestBindFragment guestFragment = getGuestFragment();
            if (GuestBindFragment.shouldShow(this)) {
                Log.d("GSHWLoginActivity", "go to binding fragment");
                replaceFragment(guestFragment, guestTag);
            } else {
                notifyGameAndFinish();
            }
        } else {
            notifyGameAndFinish();
        }
    }

    /**
     * Example: with noAutoLogin false, autoLoginEnabled true and a saved token "" the token check
     * fails and the login fragment is shown; a non-empty token instead goes straight to
     * loginWithToken when tokenLoginDirectly is set, else to the confirmation dialog.
     */
    private void tryAutoLogin() {
        QGLog.d("GSHWLoginActivity", "autoLogin " + (!SDKImpl.getInstance().getConfig().noAutoLogin()) + " / " + autoLoginEnabled);
        LoginAnalytics.onAutoLoginCheck();
        if (!SDKImpl.getInstance().getConfig().noAutoLogin() && autoLoginEnabled) {
            LastLoginInfo loginInfo = LastLoginManager.INSTANCE.getLastLoginInfo();
            String username = loginInfo.getLastUserName();
            String token = loginInfo.getLastAuthToken();
            // Logs only whether the token is empty, not the token itself.
            QGLog.d("GSHWLoginActivity", "loginInfo " + username + " / " + TextUtils.isEmpty(token));
            if (!TextUtils.isEmpty(token)) {
                if (AppConfig.getInstance().tokenLoginDirectly) {
                    loginWithToken(token);
                } else {
                    showAutoLoginDialog(username, token);
                }
                return;
            }
        }
        QGLog.d("GSHWLoginActivity", "showLoginView ");
        LoginAnalytics.onShowLoginView();
        replaceFragment(getLoginFragment(), loginTag);
    }

    /**
     * Used when a login request errors: drops any auto-login dialog, puts the login fragment back
     * and shows the message.
     */
    private void returnToLoginWithError(String message) {
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        replaceFragment(getLoginFragment(), loginTag);
        ToastHelper.show(this, message);
    }

    /**
     * Shows loading before the request; the presenter reports the result through the View
     * callbacks, which dismiss the loading.
     */
    private void loginWithToken(String token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showLoading("");
        presenter.loginWithToken(token);
    }

    private void applyBackground() {
        // Looks up a drawable named sdk_login_bg in the host app's package at runtime; 0 means
        // none exists and the layout's own background stays.
        int id = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (id != 0) {
            View backgroundView = findViewById(R.id.ll_bg);
            backgroundView.setBackgroundResource(id);
        }
    }

    /**
     * Branches in order: a user needing activation goes to the invite-code fragment; open type "1"
     * goes to the guest-bind check; a token login lets the auto-login dialog finish when it
     * exists, else runs the guest-bind check; any other login shows a welcome dialog whose
     * dismissal finishes the activity.
     */
    private void handleLoginSuccess() {
        Log.d("GSHWLoginActivity", "request login success");
        dismissLoadingDelayed();
        LoginSession session = LoginSession.INSTANCE;
        if (session.getUserData() != null && session.getUserData().getNeedActive()) {
            replaceFragment(getInviteFragment(), inviteTag);
            // Cleared so that when the invite step later calls handleLoginSuccess again through
            // onTrashStart, it moves on instead of showing the invite fragment once more.
            session.getUserData().setNeedActive(false);
            return;
        } else {
            LastLoginInfo loginInfo = LastLoginManager.INSTANCE.getLastLoginInfo();
            String username = session.getUserData().getUsername();
            if (session.getUserData().isGuest()) {
                // Guests see a localized guest label in the welcome dialog instead of their
                // generated username.
                username = getString(R.string.gs_login_msg_guest_username);
            }
            if (loginInfo.getLastOpenType().equals("1")) {
                checkGuestBindSuggest();
                return;
            } else if (loginInfo.getAuthLogin()) {
                if (autoLoginDialog != null) {
                    autoLoginDialog.onLoginSuccess();
                } else {
                    checkGuestBindSuggest();
                    return;
                }
            } else {
                // Dismissed at once rather than with delay because the welcome dialog replaces the
                // loading indicator.
                dismissLoading();
                LoginWelcomeDialog successDialog = LoginWelcomeDialog.newInstance(username);
                successDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyGameAndFinish();
                    }
                });
                // The username doubles as the dialog's fragment tag.
                successDialog.show(getSupportFragmentManager(), username);
            }
        }
    }

    @Override
    public void onGuestLogin() {
        showLoading("");
        // The no-argument presenter login is the guest login request.
        presenter.login();
    }

    /**
     * Returns the instance already in the fragment manager under inviteTag, or a new one when none
     * exists.
     */
    public BaseFragment getInviteFragment() {
        InviteCodeFragment inviteCodeFragment = (InviteCodeFragment) getSupportFragmentManager().findFragmentByTag(inviteTag);
        if (null == inviteCodeFragment) {
            return new InviteCodeFragment();
        }
        return inviteCodeFragment;
    }

    /**
     * 获取重置密码页面
     *
     * @return BaseFragment
     */
    public BaseFragment getResetOneFragment() {
        ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (null == resetPasswordFragment) {
            return new ResetPasswordFragment();
        }
        return resetPasswordFragment;
    }

    /**
     * Description //初始化 presenter
     *
     * @Method: createPresenter
     */
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onTrashError(String inviteCode) {
        // Sends the entered invite code to the presenter for verification.
        presenter.verify(inviteCode);
    }

    @Override
    public void showResetOneFragment() {
        replaceFragment(getResetOneFragment(), resetOneTag);
    }

    /**
     * State code 1 tells the game the login completed; onLoginExit reports 2 instead.
     */
    public void notifyGameAndFinish() {
        Log.d("GSHWLoginActivity", "notify game");
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(1);
        SDKImpl.getInstance().loginFinishNotifyGame(holder);
        finish();
    }

    /**
     * 获取重置密码-第二个页面
     *
     * @return ResetPasswordFragment2
     */
    public ResetPasswordFragment2 getResetTwoFragment() {
        // Stores the result in the field as well, so later code works on the same second-step
        // instance.
        resetPasswordFragment = (ResetPasswordFragment2) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (null == resetPasswordFragment) {
            resetPasswordFragment = new ResetPasswordFragment2();
        }
        return resetPasswordFragment;
    }

    @Override
    public void showLoginFragment() {
        replaceFragment(getLoginFragment(), loginTag);
    }

    @Override
    public void onTrashStart() {
        handleLoginSuccess();
    }

    @Override
    public void onTokenLoginRequest(String token) {
        // Unlike loginWithToken, sends the token without showing loading or checking whether the
        // activity is finishing.
        presenter.loginWithToken(token);
    }

    /**
     * 注册页面
     */
    public BaseFragment getRegisterFragment() {
        RegisterFragment fragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(registerTag);
        if (null == fragment) {
            fragment = RegisterFragment.Companion.newInstance();
        }
        // Set on both reused and new instances, so the register page refreshes each time it is
        // shown.
        fragment.setShouldRefresh(true);
        return fragment;
    }

    @Override
    public void checkGuestBindOnMainThread() {
        // Posts to the main looper because the check shows fragments and dialogs, which must
        // happen on the main thread; it also defers the check until the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkGuestBindSuggest();
            }
        });
    }


    public GuestBindFragment getGuestFragment() {
        GuestBindFragment guestFragment = (GuestBindFragment) getSupportFragmentManager().findFragmentByTag(guestTag);
        if (null == guestFragment) {
            // The listener is attached only to a new instance; a reused fragment keeps the
            // listener it was given when built.
            guestFragment = GuestBindFragment.newInstance();
            guestFragment.setListener(new GuestBindFragment.Listener() {
                @Override
                public void onBindSuccess() {
                    QGUserHolder holder = new QGUserHolder();
                    holder.setStateCode(1);
                    SDKImpl.getInstance().loginFinishNotifyGame(holder);
                    QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                    finish();
                }

                @Override
                public void onBindEmail() {
                    // Opens the email binding screen only when email login is shown and email
                    // binding is not hidden; otherwise behaves like a finished bind and opens the
                    // user center.
                    if (InitData.Companion.getShowEmailLogin() && !AppConfig.getInstance().hideEmailBind) {
                        BindEmailActivity.start(HWLoginActivity.this);
                    } else {
                        QGUserHolder holder = new QGUserHolder();
                        holder.setStateCode(1);
                        SDKImpl.getInstance().loginFinishNotifyGame(holder);
                        QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                        finish();
                    }
                }

                @Override
                public void onSkip() {
                    notifyGameAndFinish();
                }
            });
        }
        // Only ever sets the flag to true; a reused fragment is never switched back to showing
        // email binding here.
        if (AppConfig.getInstance().hideEmailBind) {
            guestFragment.hideEmailBind = true;
        }
        return guestFragment;
    }

    @Override
    public void onCancel() {
        // Returns to the previous fragment on the back stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginCancel() {
        ToastHelper.show(this, R.string.gs_login_msg_login_cancel);
    }

    public BaseFragment getLoginFragment() {
        BaseWaitingFragment loginFragment = (BaseWaitingFragment) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (null == loginFragment) {
            // The login handler is built by DefaultLoginCallback and given this activity as
            // presenter, so its actions arrive in methods such as login and showRegisterFragment.
            loginFragment =DefaultLoginCallback.INSTANCE.createLoginHandler();
            loginFragment.setPresenter(this);
        }
        return loginFragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the fragment in the container, since the fragments launch the
        // external sign-in screens.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginAnalytics.onLoginCreate();
        setContentView(R.layout.qg_activity_main);
        applyBackground();
        // Defaults to true when started without the extra.
        autoLoginEnabled = getIntent().getBooleanExtra("autologin", true);
        String action = getIntent().getStringExtra("action");
        // The isEmpty check comes before equals so a missing "action" extra cannot cause a null
        // call; "loading" shows only the spinner and skips auto-login.
        if (!TextUtils.isEmpty(action) && action.equals("loading")) {
            Log.d("GSHWLoginActivity", "loading view ");
            showLoading("");
        } else {
            Log.d("GSHWLoginActivity", "start Login");
            tryAutoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread; success is fed to loginWithExtras with the provider's open type,
     * failure shows its message, and cancel shows the cancel toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginCallbackEvent event) {
        // Epic's sign-in answer (EpicLoginAct) goes on like the other providers' answers.
        event.deliver(new ReportAdapter() {
            @Override
            public void onLoginSuccess(String uid, String name, String token, String appToken, String openType) {
                loginWithExtras(uid, name, token, appToken, openType);
            }

            @Override
            public void onLoginFailure(String openType, String msg) {
                showError(msg);
            }

            @Override
            public void onLoginCancel(String openType) {
                HWLoginActivity.this.onLoginCancel();
            }
        });
    }

    @Override
    protected void onStop() {
        // Removes the dialog and loading indicator when the screen stops, so neither remains after
        // it is hidden.
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        dismissLoading();
        super.onStop();
    }

    @Override
    public void sendCode(String account, int type) {
        // The type is passed through to onSendCodeSuccess, where type 4 drives the reset flow.
        showLoading();
        presenter.sendCode(account, type);
    }

    @Override
    public void showError(String msg) {
        ToastHelper.show(this, msg);
    }

    @Override
    public void onLoginExit() {
        // Pops one back-stack entry only when more than one exists, then finishes and tells the
        // game the login was exited with state code 2.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        finish();
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(2);
        SDKImpl.getInstance().loginFinishNotifyGame(holder);
    }

    @Override
    public void showRegisterFragment() {
        replaceFragment(getRegisterFragment(), registerTag);
    }

    public void replaceFragment(Fragment fragment, String tag) {
        Log.d("GSHWLoginActivity", fragment.getClass().getName());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every replacement is added to the back stack, so onCancel and back presses return to the
        // previous page.
        transaction.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null);
        try {
            // Commits even after state was saved, and any exception is only logged so a late
            // transaction cannot crash the screen.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSHWLoginActivity", "commit fragment ex " + e.getMessage());
        }
    }

    @Override
    public void onAccountLoginSuccess() {
        //登录成功
        Log.d("GSHWLoginActivity", "account login success");
        handleLoginSuccess();
    }

    @Override
    public void onAccountLoginFail(String message) {
        //登录失败
        dismissLoadingDelayed();
        Log.w("GSHWLoginActivity", "account login fail " + message);
        ToastHelper.show(this, message);
        // Posts a named result so listening fragments can react to the failure, such as resetting
        // their inputs.
        EventBus.getDefault().post(new NamedResult("action.login_failed"));
        if (!TextUtils.isEmpty(loginFailHint)) {
            LoginFailHintHelper.INSTANCE.show(this, loginFailHint);
        }
    }

    @Override
    public void onLoginError(String message) {
        dismissLoading();
        // Dismisses loading immediately, then returns to the login fragment with the error shown.
        returnToLoginWithError(message);
    }

    @Override
    public void onSendCodeFailed(String account, int type, String message) {
        //发送邮箱和手机验证码失败
        dismissLoadingDelayed();
        // Posts the failure message as a named result for the fragment that requested the code.
        EventBus.getDefault().post(new NamedResult("send_code.failed", message));
        ToastHelper.show(this, message);
    }


    @Override
    public void onSendCodeSuccess(final String account, int type) {
        //发送邮箱和手机号成功
        dismissLoadingDelayed();
        EventBus.getDefault().post(new NamedResult("send_code.success"));
        // Only type 4 is handled; other types just post the success event.
        switch (type) {
            // 忘记密码
            case 4:
                try {
                    // Already on the second reset step means a resend, so only a confirmation
                    // dialog is shown; otherwise the dialog's confirm moves to the second step
                    // with the account.
                    if (getCurrentFragment() instanceof ResetPasswordFragment2) {
                        CodeSentDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        CodeSentDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful), new CodeSentDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                resetPasswordFragment = getResetTwoFragment();
                                resetPasswordFragment.setAccount(account);
                                replaceFragment(resetPasswordFragment, resetTwoTag);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.show(this, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void login(String username, String password) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        presenter.login(username, password);
    }

    @Override
    public void onComplete(String account, String code, String newPassword) {
        showLoading(getString(R.string.gs_common_msg_committing));
        // Submits the reset with account, verification code and new password; commitDetails below
        // uses the four-argument registration form.
        presenter.commit(account, code, newPassword);
    }

    @Override
    public void commitDetails(String email, String password, String code, String inviteCode) {
        showLoading(getString(R.string.gs_common_msg_committing));
        presenter.commit(email, password, code, inviteCode);
    }

    @Override
    public void showLogin(int type) {
        // Type 10 uses LoginFragment4, any other type the default handler; both go under loginTag
        // so getLoginFragment finds them later.
        if (type == 10) {
            BaseWaitingFragment fragment = new LoginFragment4();
            fragment.setPresenter(this);
            replaceFragment(fragment, loginTag);
        } else {
            BaseWaitingFragment fragment = DefaultLoginCallback.INSTANCE.createDefaultHandler();
            fragment.setPresenter(this);
            replaceFragment(fragment, loginTag);
        }
    }

    @Override
    public void loginWithExtras(String uid, String userName, String accessToken, String appToken, String openType) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        // The presenter takes the open type first, before uid, name and the two tokens.
        presenter.login(openType, uid, userName, accessToken, appToken);
    }


}
