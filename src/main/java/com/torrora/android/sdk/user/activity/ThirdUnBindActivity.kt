/*
 * Removes the binding of one third-party account type from the user who is logged in. onCreate
 * checks the session and reads openType and showToast. With toasts on, the user must confirm
 * first; otherwise presenter.unbind starts at once, with an empty first argument. Success logs the
 * helpers out, reports unbindSuccess through DefaultLoginCallback, and finishes with 1. Server
 * errors arrive through onLoadError. Every result goes to CallbackRegistry's unbind listener.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrelia.login.ApiException2
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.DefaultLoginCallback
import com.torrelia.login.DialogUtil
import com.torrelia.login.FacebookLoginHelper
import com.torrelia.login.GoogleLoginHelper
import com.torrelia.login.GuestLoginHelper
import com.torrelia.login.LoginSession
import com.torrelia.login.StatTracker
import com.torrelia.login.ThirdLoginPresenter
import com.torrelia.login.ToastHelper
import com.torrelia.login.TwitterLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import java.util.HashMap

class ThirdUnBindActivity : MvpBaseActivity<ThirdLoginPresenter>(), ThirdLoginPresenter.BindView {

    private var openType: String = ""

    /**
     * When true, a confirmation dialog comes before the unbind and the outcome is shown as a toast
     * or dialog; it defaults to true.
     */
    private var showToast = true

    /**
     * Of these, only facebookHelper is assigned in this activity, for openType "6", so that its
     * logout runs after a successful unbind.
     */
    private var twitterHelper: TwitterLoginHelper? = null
    private var facebookHelper: FacebookLoginHelper? = null
    private var lineHelper: StatTracker? = null
    private var naverHelper: GuestLoginHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)

        if (!LoginSession.isLoggedIn()) {
            finishWithResult(-2, "not login")
            return
        }
        openType = intent.getStringExtra("openType") ?: ""
        showToast = intent.getBooleanExtra("showToast", true)
        // With toasts off, the unbind skips the confirmation step and starts at once.
        if (showToast) {
            val title = getString(R.string.gs_common_title_warning)
            val message = getString(R.string.hw_accountCenter_msg_isUnbind)

            DialogUtil.showConfirm(this, title, message, object : DialogUtil.ConfirmListener {
                override fun onConfirm() {
                    Log.d("GSThirdUnBindAct", "unbind $openType")
                    showLoading("")
                    if (openType == "6") {
                        facebookHelper = FacebookLoginHelper()
                    }
                    presenter.unbind("", openType)
                }

                override fun onCancel() {
                    // Declining the confirmation reports -1 and sends no unbind request.
                    finishWithResult(-1, "user cancel")
                }

            })

        } else {
            showLoading("")
            if (openType == "6") {
                facebookHelper = FacebookLoginHelper()
            }
            presenter.unbind("", openType)
        }

    }

    override fun createPresenter(): ThirdLoginPresenter {
        return ThirdLoginPresenter(this)
    }

    override fun onBindSuccess(type: String) {}

    override fun onUnbindSuccess(type: String) {
        dismissLoading()
        // An exception thrown while logging out or reporting the config is printed and ignored, so
        // the toast and the success result still follow.
        try {
            GoogleLoginHelper.logout()
            facebookHelper?.logout()
            twitterHelper?.logout()
            lineHelper?.logout()
            naverHelper?.logout()

            val configData = HashMap<String, Any>()
            // The map carries only the unbindSuccess flag, set to true.
            configData["unbindSuccess"] = true
            DefaultLoginCallback.onConfigLoaded(configData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (showToast) {
            ToastHelper.show(this, getString(R.string.sdk_unbind_success))
        }
        finishWithResult(1, "success")
    }

    override fun onBindError(error: ApiException2) {}

    /**
     * Unbind failures arrive here, not in onBindError; with toasts on, finishing waits until the
     * dialog is dismissed.
     */
    override fun onLoadError(error: ApiException2) {
        dismissLoading()
        if (showToast) {
            val title = getString(R.string.gs_common_title_notification)
            val message = error.errorMessage
            DialogUtil.showDialog(this, title, message) { _ ->
                finishWithResult(error.errorCode, error.errorMessage)
            }
        } else {
            finishWithResult(error.errorCode, error.errorMessage)
        }
    }

    /**
     * Uses the unbind listener, not the bind one; with no listener the result is dropped and the
     * activity still finishes.
     */
    private fun finishWithResult(code: Int, message: String) {
        CallbackRegistry.getUserUnBindListener()?.onResult(code, message)
        finish()
    }

    companion object {

        fun launch(activity: Activity, openType: String, showToast: Boolean) {
            val intent = Intent(activity, ThirdUnBindActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("showToast", showToast)
            // Request code 511; the result reaches callers only through CallbackRegistry, since no
            // setResult call is made.
            activity.startActivityForResult(intent, 511)
        }

    }

}
