/*
 * Hosts the screen that binds an email to the account, using an email, a verification code and a
 * password. The form is wrapped by LoginFormView, and its button clicks go to the presenter. The
 * presenter answers through the Callback methods, and every presenter call here is paired with
 * showLoading before it and dismissLoading in each callback. LoginSession login state is set to 1
 * on success, -1 on bind failure and 0 on exit. The activity then finishes through finishWithOK or
 * finishWithFail.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.login.ApiException2
import com.sdk.login.BindEmailPresenter
import com.torrelia.login.CallbackRegistry
import com.torrelia.login.CodeSentDialog
import com.torrelia.login.DebouncedClickListener
import com.torrelia.login.DialogUtil
import com.torrelia.login.LoginFormView
import com.torrelia.login.LoginSession
import com.torrelia.login.ToastHelper

class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.Callback {

    companion object {
        /**
         * Request code passed to startActivityForResult, so the caller can match this screen's
         * result in its onActivityResult.
         */
        const val BIND_REQUEST_CODE = 507

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, BindEmailActivity::class.java), BIND_REQUEST_CODE)
        }
    }

    /**
     * Set in initViews from onCreate; the click listeners and callbacks reach the form only
     * through this field.
     */
    private var bindView: LoginFormView? = null

    /**
     * Each field is read through the form's valid* getters, and an empty result stops the submit
     * silently before any loading or network work starts.
     */
    private val onSubmitClick = View.OnClickListener {
        val email = bindView?.validEmail
        if (TextUtils.isEmpty(email)) return@OnClickListener
        val code = bindView?.validCode
        if (TextUtils.isEmpty(code)) return@OnClickListener
        val password = bindView?.validPassword
        if (TextUtils.isEmpty(password)) return@OnClickListener
        // The loading shown here is cleared by dismissLoading in onBindSuccess or onBindFailed.
        showLoading(getString(R.string.qg_msg_committing))
        presenter.bindEmail(email = email!!, code = code!!, password = password!!)
    }

    /**
     * Retrieve verify-code from server.
     */
    private fun sendVerifyCode() {
        val inputAccount = bindView?.validEmail
        if (TextUtils.isEmpty(inputAccount)) return
        showLoading("")
        // The email is non-null here because the isEmpty check above returned on null or "".
        presenter.sendCode(inputAccount!!, 2)
    }

    private val onSendCodeClick = View.OnClickListener { sendVerifyCode() }

    /**
     * Marks the login state 0 before finishing through the failure path, so an exit is recorded
     * differently from a bind success (1) or bind failure (-1).
     */
    private val onExitClick = View.OnClickListener {
        LoginSession.setLoginState(0)
        finishWithFail()
    }

    private fun initViews() {
        val decorView = window.decorView
        bindView = LoginFormView(this, decorView)
        val llCode = findViewById<View>(R.id.ll_code)
        // When the product config turns mail verification off, the code row is hidden. Forward
        // focus from the email field then jumps straight to the password, so keyboard navigation
        // skips the hidden field.
        if (LoginSession.getInitData().productConfig.closeBdMailVerify) {
            llCode.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }
        // Both buttons are wrapped in DebouncedClickListener so repeated taps do not fire
        // duplicate submits or code requests.
        bindView?.setSubmitListener(DebouncedClickListener(onSubmitClick))
        bindView?.setSendCodeListener(DebouncedClickListener(onSendCodeClick))
        findViewById<View>(R.id.ib_exit).setOnClickListener(onExitClick)
    }

    override fun onSendCodeSuccess() {
        dismissLoading()
        // Starts a 60-unit countdown on the send-code button after the code request succeeds.
        bindView?.startCountdown(60)
        val dialog = CodeSentDialog.newInstance()
        dialog.show(supportFragmentManager, getString(R.string.gs_common_msg_send_code_successful))
    }

    override fun onSendCodeFailed(error: ApiException2) {
        dismissLoading()
        try {
            ToastHelper.show(this@BindEmailActivity, error.errorMessage)
            // Re-enables the send-code button so the user can retry; any exception from the toast
            // or reset is only printed.
            bindView?.resetSendCodeButton()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createPresenter(): BindEmailPresenter {
        return BindEmailPresenter(this)
    }

    override fun onBindSuccess() {
        dismissLoading()
        ToastHelper.show(this@BindEmailActivity, getString(R.string.sdk_bind_success))
        try {
            LoginSession.setLoginState(1)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // In finally, so the screen still closes with the OK result even if setLoginState
            // throws.
            finishWithOK()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    override fun onBindFailed(error: ApiException2) {
        dismissLoading()
        try {
            LoginSession.setLoginState(-1)
            // Notifies the registered bind-failed listener with the raw error code and message
            // before the user sees anything.
            CallbackRegistry.getBindFailedListener().onFailed(error.errorCode, error.errorMessage)
            // Error code 40045 gets a warning dialog with a fixed message; every other code shows
            // the server's message as a toast.
            if (error.errorCode == 40045) {
                DialogUtil.showDialog(
                    context = this,
                    title = getString(R.string.gs_common_title_warning),
                    message = getString(R.string.hw_accountCenter_email_band),
                    callback = null
                )
            } else {
                ToastHelper.show(this@BindEmailActivity, error.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
