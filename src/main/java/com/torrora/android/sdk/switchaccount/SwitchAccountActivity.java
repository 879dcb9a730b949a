/*
 * Runs the account-switch flow while a user is already logged in. Login, password-reset and code
 * screens are swapped into R.id.qg_main_content, and the user actions they raise go to
 * SwitchAccountPresenter behind a loading indicator. The presenter answers through onLoginSuccess,
 * onLoginFail and the send-code callbacks, which dismiss that indicator. After a successful login,
 * enterGame compares the new uid with the current session. The same user counts as a failure and
 * the screen stays open. A different user clears the stored session and last login, informs the
 * presenter and the registered switch listener, and finishes the activity.
 */
package com.torrora.android.sdk.switchaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrelia.login.BaseFragment;
import com.torrelia.login.BaseWaitingFragment;
import com.torrelia.login.CallbackRegistry;
import com.torrelia.login.CodeSentDialog;
import com.torrelia.login.DefaultLoginCallback;
import com.torrelia.login.LastLoginManager;
import com.torrelia.login.LoginFragment;
import com.torrelia.login.LoginSession;
import com.torrelia.login.NamedResult;
import com.torrelia.login.PayListener;
import com.torrelia.login.ResetPasswordFragment;
import com.torrelia.login.ResetPasswordFragment2;
import com.torrelia.login.SwitchAccountEventTracker;
import com.torrelia.login.SwitchAccountPresenter;
import com.torrelia.login.SwitchAccountView;
import com.torrelia.login.ToastHelper;

public class SwitchAccountActivity extends MvpBaseActivity<SwitchAccountPresenter> implements
        SwitchAccountPresenter.ViewCallbacks, PayListener, SwitchAccountView {

    /**
     * The tags let the getters find an instance the FragmentManager already holds instead of
     * building a new one.
     */
    private final String loginTag = "TAG_Login";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";

    /**
     * Filled by getResetTwoFragment; the send-code confirm callback hands it the account before
     * switching to it.
     */
    private ResetPasswordFragment2 resetTwoFragment;

    /**
     * Null when nothing has been placed in the container, as happens after onCreate returns early.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    private void onLoginRole() {
        Log.d("GSSwitchAccountAct", "loginRole");
        dismissLoadingDelayed();
        this.enterGame();
    }

    /**
     * getIdentifier returns 0 when the app ships no drawable named sdk_login_bg, so the layout
     * keeps its own background.
     */
    private void applyLoginBackground() {
        int drawResId = this.getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (drawResId == 0) {
            return;
        }
        View view = findViewById(R.id.ll_bg);
        view.setBackgroundResource(drawResId);
    }

    @Override
    public void onGuestLogin() {
        // The onLoginSuccess and onLoginFail paths each dismiss this indicator.
        showLoading("");
        this.presenter.guestLogin();
    }

    public BaseFragment getResetOneFragment() {
        ResetPasswordFragment resetOneFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (resetOneFragment == null) {
            resetOneFragment = new ResetPasswordFragment();
        }
        return resetOneFragment;
    }

    public void enterGame() {
        Log.d("GSSwitchAccountAct", "enterGame");
        // A new uid equal to the session's means the user picked the account already in use. A
        // failure event is posted, the presenter's login data is reset with null, and the activity
        // stays open.
        if (this.presenter.getNewUid().equals(LoginSession.INSTANCE.getUserData().getUid())) {
            Log.d("GSSwitchAccountAct", "The new user is the current user");
            showToast(R.string.gs_login_msg_user_has_logged);
            EventBus.getDefault().post(new NamedResult("action.login_failed"));
            this.presenter.bindLoginData(null);
            SwitchAccountEventTracker.INSTANCE.onSwitchLoginFailed("The user has logged in");
        } else {
            // The session and last login are cleared before onSwitchComplete runs. The listener
            // then receives whatever user data LoginSession holds after that call.
            LoginSession.INSTANCE.clearSession();
            LastLoginManager.INSTANCE.clearLastLogin();
            this.presenter.onSwitchComplete();
            SwitchAccountEventTracker.INSTANCE.onSwitchLoginSuccess();
            if (CallbackRegistry.INSTANCE.getSwitchAccountListener() != null) {
                CallbackRegistry.INSTANCE.getSwitchAccountListener().onSwitchSuccess(LoginSession.INSTANCE.getUserData());
            }
            this.finish();
        }
    }

    @Override
    public void sendCode(String account, int type) {
        this.showLoading();
        this.presenter.sendCode(account, type);
    }

    @Override
    public void showResetOneFragment() {
        this.switchFragment(this.getResetOneFragment(), resetOneTag);
    }

    @Override
    public void showRegisterFragment() {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginSuccess() {
        Log.d("GSSwitchAccountAct", "account login success");
        this.onLoginRole();
    }

    @Override
    public SwitchAccountPresenter createPresenter() {
        return new SwitchAccountPresenter(this);
    }

    @Override
    public void onLoginExit() {
        // Deeper screens such as the reset pages are popped first. The cancel event and the
        // listener then fire, and the activity finishes whatever the stack depth.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        SwitchAccountEventTracker.INSTANCE.onSwitchLoginCancel();
        if (CallbackRegistry.INSTANCE.getSwitchAccountListener() != null) {
            CallbackRegistry.INSTANCE.getSwitchAccountListener().onSwitchCancelled();
        }
        finish();
    }

    /**
     * showLogin also registers its fragment under loginTag, so this lookup may return that one;
     * setPresenter is called only on a newly built LoginFragment.
     */
    public BaseFragment getLoginFragment() {
        BaseWaitingFragment loginFragment = (BaseWaitingFragment) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setPresenter(this);
        }
        return loginFragment;
    }

    /**
     * Goes back one screen by reversing the latest switchFragment transaction.
     */
    @Override
    public void onCancel() {
        getSupportFragmentManager().popBackStack();
    }

    public ResetPasswordFragment2 getResetTwoFragment() {
        resetTwoFragment = (ResetPasswordFragment2) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (resetTwoFragment == null) {
            resetTwoFragment = new ResetPasswordFragment2();
        }
        return resetTwoFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach the activity are passed on to the fragment in the container, so a
        // fragment must be present here.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        // Without a session, no fragment is added and the activity stays open on the empty layout.
        if (!LoginSession.INSTANCE.isLoggedIn()) {
            Log.w("GSSwitchAccountAct", "now is not logged in");
            return;
        }
        this.applyLoginBackground();
        this.switchFragment(this.getLoginFragment(), loginTag);
    }

    @Override
    protected void onStop() {
        // Any indicator still showing is closed whenever the activity leaves the screen.
        dismissLoading();
        super.onStop();
    }

    @Override
    public void showError(String msg) {
        ToastHelper.show(this, msg);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SwitchAccountActivity.class));
    }

    @Override
    public void onLoginFail(String msg) {
        // Posts action.login_failed, the same event that enterGame posts when the same user is
        // chosen again.
        this.dismissLoadingDelayed();
        Log.w("GSSwitchAccountAct", "account login fail " + msg);
        ToastHelper.show(this, msg);
        EventBus.getDefault().post(new NamedResult("action.login_failed"));
    }

    /**
     * Replaces the container's fragment and records it under tag, so the find-by-tag getters can
     * return it later.
     */
    public void switchFragment(Fragment fragment, String tag) {
        Log.d("GSSwitchAccountAct", fragment.getClass().getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Every switch is pushed, including the first login screen. That is why onLoginExit
        // pops only above one entry.
        transaction.addToBackStack(null);
        try {
            // commitAllowingStateLoss lets the switch happen after state was saved, but the change
            // can be lost if the activity is restored. Any other failure is only logged, and the
            // screen stays as it was.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSSwitchAccountAct", "commit fragment ex " + e.getMessage());
        }
    }

    @Override
    public void onSendCodeFail(final String account, int type, String msg) {
        this.dismissLoadingDelayed();
        EventBus.getDefault().post(new NamedResult("send_code.failed", msg));
        ToastHelper.show(SwitchAccountActivity.this, msg);
    }

    /**
     * Type 2 gets a plain notice. Type 4 gets a plain notice too when ResetPasswordFragment2 is
     * already shown; otherwise it gets a notice whose confirm opens that screen for the account.
     * Any other type only posts send_code.success. For example, type 4 while the first reset
     * screen is current shows the notice, and confirming switches to ResetPasswordFragment2 with
     * the account set.
     */
    @Override
    public void onSendCodeSuccess(final String account, int type) {
        this.dismissLoadingDelayed();
        EventBus.getDefault().post(new NamedResult("send_code.success"));
        if (type != 2) {
            if (type != 4) {
                return;
            }
            try {
                if (getCurrentFragment() instanceof ResetPasswordFragment2) {
                    CodeSentDialog.newInstance().show(getSupportFragmentManager(),
                            getString(R.string.gs_common_msg_send_code_successful));
                } else {
                    // The indicator is closed at once here, as well as by the delayed call above,
                    // before the dialog is shown.
                    dismissLoading();
                    CodeSentDialog.newInstance().show(getSupportFragmentManager(),
                            getString(R.string.gs_common_msg_send_code_successful), new CodeSentDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    resetTwoFragment = getResetTwoFragment();
                                    resetTwoFragment.setAccount(account);
                                    SwitchAccountActivity.this.switchFragment(resetTwoFragment, resetTwoTag);
                                }
                            });
                }
            } catch (Exception e) {
                // A failure while showing the notice is printed, and its message is shown as a
                // toast.
                e.printStackTrace();
                ToastHelper.show(this, e.getMessage());
            }
        } else {
            try {
                dismissLoading();
                CodeSentDialog.newInstance().show(getSupportFragmentManager(),
                        getString(R.string.gs_common_msg_send_code_successful));
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.show(this, e.getMessage());
            }
        }
    }

    @Override
    public void login(String account, String password) {
        this.showLoading(this.getString(R.string.gs_common_msg_logging_in));
        this.presenter.login(account, password);
    }

    @Override
    public void onComplete(String account, String code, String newPassword) {
        // Commits the reset by passing the account, the code and the new password to the
        // presenter.
        this.showLoading(this.getString(R.string.gs_common_msg_committing));
        this.presenter.commit(account, code, newPassword);
    }

    @Override
    public void showLogin(int type) {
        // Builds a new fragment on each call and stores it under loginTag, where getLoginFragment
        // will find it.
        BaseWaitingFragment fragment = DefaultLoginCallback.INSTANCE.createDefaultHandler();
        fragment.setPresenter(this);
        this.switchFragment(fragment, loginTag);
    }

    @Override
    public void loginWithExtras(String uid, String userName, String accessToken, String appToken, String openType) {
        this.showLoading(this.getString(R.string.gs_common_msg_logging_in));
        // The presenter takes the open type first, so the argument order differs from this
        // method's.
        this.presenter.loginWithExtras(openType, uid, userName, accessToken, appToken);
    }

}
