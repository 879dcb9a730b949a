/*
 * Switches to another account by logging in with a third-party token saved for a uid. The
 * presenter reports back through onLoginSuccess or onLoginFailed. Every failure goes through
 * switchLoginFailure, which notifies the switch listener, hides the loading view and closes the
 * screen.
 */
package com.torrora.android.sdk.switchaccount

import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.ThirdInfoManager
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.ApiException2
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.LastLoginManager
import com.torrelia.login.LoginSession
import com.torrelia.login.SwitchAccountPresenter

class SwitchAccountWithThirdInfoActivity : MvpBaseActivity<SwitchAccountPresenter>(),
    SwitchAccountPresenter.SwitchAccountView {
    private val tag = "GSSWitchThirdAct"

    companion object SwitchAccountCompanion

    override fun createPresenter(): SwitchAccountPresenter {
        return SwitchAccountPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading view is dismissed on each failure path. On the success path shown, the
        // screen only finishes.
        showLoading("")

        // A missing "uid" extra gives code -1. A uid with no saved third-party info gives code -2.
        intent.getStringExtra("uid")?.also {
            val thirdInfo = ThirdInfoManager.getThirdLoginInfo(it)
            if (thirdInfo != null) {
                presenter.loginWithToken(thirdInfo.authToken)
            }

            if (thirdInfo == null) {
                switchLoginFailure(-2, "third login info is null")
            }
        } ?: switchLoginFailure(-1, "uid is null")
    }

    /**
     * The codes are -1, -2 and -3 from this class, or the server's code passed from onLoginFailed.
     */
    private fun switchLoginFailure(code: Int, message: String) {
        Log.d(tag, "switchLoginFailure: code=$code, message=$message")

        CallbackRegistry.getSwitchAccountListener().onSwitchFailure(code, message)
        dismissLoading()
        finish()
    }

    override fun onLoginFailed(error: ApiException2) {
        switchLoginFailure(error.errorCode, error.errorMessage)
    }

    override fun onLoginSuccess() {
        Log.d(tag, "onLoginSuccess")
        // Logging in again as the same user counts as a failure with code -3, after a toast.
        if (presenter.newUid == LoginSession.userData?.uid) {
            Log.d(tag, "The new user is the current user")
            showToast(R.string.gs_login_msg_user_has_logged)
            // Called with null before reporting failure, so no new login data is kept.
            presenter.bindLoginData(null)

            switchLoginFailure(-3, "The new user is the current user")
            return
        }

        // 清理当前用户的session
        LoginSession.clearSession()
        LastLoginManager.clearLastLogin()

        // The old session and last-login record are cleared before onSwitchComplete runs. The
        // session's player is read only after it returns.
        presenter.onSwitchComplete()

        CallbackRegistry.getSwitchAccountListener().onSwitchSuccess(LoginSession.userData)

        finish()
    }

}
