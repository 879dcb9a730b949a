/*
 * Runs Google Play Games sign-in behind a loading state and reports the result to the game. If
 * auto-login is allowed and an auth token is stored, the presenter first tries a token login. If
 * the presenter calls onError, the activity falls back to Play Games sign-in. A Play Games success
 * goes to the presenter's thirdLogin. Either presenter success path notifies the game with state
 * code 1 and finishes, while cancel and failure paths go through finishLoginWithState.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.GooglePlayGamesManager
import com.torrelia.login.LastLoginManager
import com.torrelia.login.PayRequest
import com.torrelia.login.ReportAdapter

class PlayGameLoginActivity : MvpBaseActivity<PayRequest>(), PayRequest.Callback {

    companion object {
        /**
         * Opens this activity from the given one with no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PlayGameLoginActivity::class.java))
        }
    }

    override fun createPresenter(): PayRequest {
        return PayRequest(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading is shown before either path, so the screen stays busy during the token login or
        // the sign-in.
        showLoading("")
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()) {
            val lastLoginInfo = LastLoginManager.getLastLoginInfo()
            if (!TextUtils.isEmpty(lastLoginInfo.lastAuthToken)) {
                presenter.tokenLogin(lastLoginInfo.lastAuthToken)
                return
            }
        }
        startSdkLogin()
    }

    private fun startSdkLogin() {
        // Each override calls super first, so ReportAdapter's own handling runs before this
        // activity reacts.
        GooglePlayGamesManager.signIn(this@PlayGameLoginActivity, object: ReportAdapter(){
            override fun onLoginCancel(openType: String) {
                super.onLoginCancel(openType)
                finishLoginWithState("cancel", true)
            }
            override fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
                super.onLoginSuccess(uid, userName, accessToken, appToken, openType)
                // Loading is shown again because the presenter's thirdLogin call follows the Play
                // Games success.
                showLoading("")
                presenter.thirdLogin(openType, uid, userName, accessToken, appToken)
            }
            override fun onLoginFailure(openType: String, message: String) {
                super.onLoginFailure(openType, message)
                finishLoginWithState(message, false)
            }
        })
    }

    override fun onTokenLoginSuccess() {
        dismissLoading()

        //通知游戏
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    override fun onComplete() {
        dismissLoading()

        //通知游戏
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    /**
     * Any presenter error, including a failed stored-token login, restarts Play Games sign-in and
     * keeps loading on screen.
     */
    override fun onError(msg: String) {
        startSdkLogin()
    }

    override fun onFailure(msg: String) {
        dismissLoading()
        finishLoginWithState(msg,false)
    }

    /**
     * With isNoLoginView set, the game gets state 2 for a cancel, or state 3 with the message for
     * a failure. Otherwise HWLoginActivity is opened with false and the game is not notified here.
     * In both cases this activity finishes.
     */
    private fun finishLoginWithState(msg: String, cancel: Boolean) {
        if (SDKImpl.getInstance().getConfig().isNoLoginView) {
            val userHolder = QGUserHolder()
            if (cancel) {
                userHolder.stateCode = 2
            } else {
                userHolder.stateCode = 3
                userHolder.msg = msg
            }
            SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

}
