/*
 * Runs VK login behind a loading state and reports the outcome to the game. If auto-login is
 * allowed and an auth token is stored, the presenter first tries a token login. Otherwise, or
 * after a presenter onError, VKLoginHelper.start is called, and its result is handled in
 * onActivityResult under request code 1211. A successful result goes to the presenter's
 * thirdLogin. Either presenter success notifies the game with state code 1 and finishes, while
 * cancels, error results and presenter failures go through finishLoginWithState.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.torrelia.login.LastLoginManager
import com.torrelia.login.PayRequest

class VKLoginActivity : MvpBaseActivity<PayRequest>(), PayRequest.Callback {

    companion object {
        /**
         * Opens this activity from the given one with no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VKLoginActivity::class.java))
        }
    }

    override fun createPresenter(): PayRequest {
        return PayRequest(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown for the whole flow; in this class only onTokenLoginSuccess, onComplete and
        // onFailure dismiss it.
        showLoading("")
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()) {
            val lastLoginInfo = LastLoginManager.getLastLoginInfo()
            if (!TextUtils.isEmpty(lastLoginInfo.lastAuthToken)) {
                presenter.tokenLogin(lastLoginInfo.lastAuthToken)
                return
            }
        }
        VKLoginHelper.start(this@VKLoginActivity)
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
     * Any presenter error, including a failed stored-token login, restarts VK login without
     * dismissing loading.
     */
    override fun onError(msg: String) {
        VKLoginHelper.start(this)
    }

    override fun onFailure(msg: String) {
        dismissLoading()
        finishLoginWithState(msg,false)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes reach only the super call.
        if (requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A missing uid extra defaults to -1, which is then sent as the string "-1".
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token") ?: ""
                    Log.d("GSVKLoginAct", "vk login success uid=$uid")
                    // Arguments follow the thirdLogin order openType, uid, userName, accessToken,
                    // appToken, so "14" is the open type and the user name and app token are
                    // empty.
                    presenter.thirdLogin("14", uid.toString(), "", token, "")
                }
                Activity.RESULT_CANCELED -> finishLoginWithState("cancel", true)
                else -> {
                    val errorMsg = data?.getStringExtra("error") ?: ""
                    finishLoginWithState(errorMsg, false)
                }
            }
        }
    }

    /**
     * With isNoLoginView set, the game gets state 2 on cancel, or state 3 plus the message on
     * failure. Otherwise HWLoginActivity opens with false and the game is not notified here. The
     * activity finishes in both branches.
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
