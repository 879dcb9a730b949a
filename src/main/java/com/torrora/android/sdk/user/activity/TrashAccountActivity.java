/*
 * Trashes the current account, either straight away or after a warning screen. With the NO_UI
 * extra set, onCreate shows loading and asks the presenter at once. Otherwise the warning fragment
 * is shown, and confirming shows TrashAccountConfirmFragment, whose callback finishes the
 * activity. The presenter answers through onTrashSuccess, which tells SDKImpl before finishing, or
 * onTrashFail, which shows the error as a toast. Both close the loading indicator and finish.
 */
package com.torrora.android.sdk.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrelia.login.ToastHelper;
import com.torrelia.login.TrashAccountConfirmFragment;
import com.gamesdk.login.TrashAccountPresenter;
import com.gamesdk.login.TrashAccountWarningFragment;

public class TrashAccountActivity extends MvpBaseActivity<TrashAccountPresenter> implements TrashAccountPresenter.PresenterView {

    public String tag = "GSTrashAccountActivity";

    private Fragment currentFragment;

    private Fragment warningFragment;
    private Fragment resultFragment;


    /**
     * Built once and cached; cancel closes the activity, and confirm shows the result fragment.
     */
    private Fragment getWarningFragment() {
        if (warningFragment == null) {
            warningFragment = new TrashAccountWarningFragment(new TrashAccountWarningFragment.Callback() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    showFragment(getResultFragment());
                }
            });
        }
        return warningFragment;
    }

    private Fragment getResultFragment() {
        if (resultFragment == null) {
            resultFragment = new TrashAccountConfirmFragment(this::finish);
        }
        return resultFragment;
    }

    /**
     * Starts the activity with NO_UI set to true, so onCreate skips the screens and sends the
     * request at once.
     */
    public static void startWithoutUi(Activity activity) {
        Intent intent = new Intent(activity, TrashAccountActivity.class);
        intent.putExtra("NO_UI", true);
        activity.startActivity(intent);
    }

    @Override
    public void onTrashSuccess() {
        dismissLoading();
        SDKImpl.getInstance().onAccountTrashed(this);
        this.finish();
    }

    @Override
    protected TrashAccountPresenter createPresenter() {
        return new TrashAccountPresenter(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        // getBooleanExtra defaults to false, so start() without the extra shows the warning
        // screen.
        boolean noUi = getIntent().getBooleanExtra("NO_UI", false);
        if (noUi) {
            showLoading("");
            this.presenter.requestTrash();
        } else {
            this.showFragment(this.getWarningFragment());
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TrashAccountActivity.class));
    }

    /**
     * Keeps fragments added and toggles their visibility, so hidden instances stay alive between
     * switches. On the first call currentFragment is null, so the warning fragment is added.
     * Confirming then hides it and adds the result fragment. Passing the fragment that is already
     * current does nothing.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment && currentFragment != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.qg_main_content, fragment).commit();
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        } else if (null == currentFragment) {
            currentFragment = fragment;
            if (!fragment.isAdded()) {
                transaction.add(R.id.qg_main_content, fragment).commit();
            } else {
                transaction.show(fragment).commit();
            }
        }
    }

    @Override
    public void onTrashFail(int errorCode, String errorMsg) {
        dismissLoading();
        ToastHelper.show(this, errorMsg);
        this.finish();
    }
}
