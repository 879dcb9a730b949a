/*
 * Hosts the change-password screen: it takes the old and new passwords, each with its own
 * show/hide eye toggle. Input is checked locally, then sent to ChangePwdPresenter, which reports
 * back through onChangeSuccess or onChangeFailed. A loading indicator spans the call. On success,
 * a confirmation dialog closes the screen and tells SDKImpl the password changed. Unlike the bind
 * screen, it is started with plain startActivity, so it returns no result.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdk.login.ChangePwdPresenter
import com.torrelia.login.CodeSentDialog
import com.torrelia.login.InputFilters
import com.torrelia.login.InputValidator
import com.torrelia.login.ToastHelper

class ChangePwdActivity : MvpBaseActivity<ChangePwdPresenter>(), ChangePwdPresenter.Callback {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }

    private var submitButton: TextView? = null
    private var oldPasswordInput: EditText? = null
    private var newPasswordEye: ImageView? = null
    private var newPasswordInput: EditText? = null
    private var oldPasswordEye: ImageView? = null

    fun initViews() {
        newPasswordInput = findViewById(R.id.et_new_pw)
        oldPasswordInput = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newPasswordEye = findViewById(R.id.iv_password_eye_new)
        oldPasswordEye = findViewById(R.id.iv_password_eye_old)
        newPasswordEye?.setOnClickListener {
            // The eye toggle checks identity against the shared HideReturnsTransformationMethod
            // instance. Any other method, including the default, counts as hidden, so the first
            // tap reveals the text.
            if (newPasswordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                newPasswordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Moves the cursor to the end of the text after swapping the transformation
                // method, so typing continues at the end.
                newPasswordInput?.setSelection(newPasswordInput?.text?.length ?: 0)
                newPasswordEye?.setImageResource(R.drawable.hw_eye_open)
            } else {
                newPasswordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
                newPasswordInput?.setSelection(newPasswordInput?.text?.length ?: 0)
                newPasswordEye?.setImageResource(R.drawable.hw_eye_close)
            }
        }
        oldPasswordEye?.setOnClickListener {
            // Same reveal/hide toggle as above, applied to the old-password field and its eye
            // icon.
            if (oldPasswordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                oldPasswordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                oldPasswordInput?.setSelection(oldPasswordInput?.text?.length ?: 0)
                oldPasswordEye?.setImageResource(R.drawable.hw_eye_open)
            } else {
                oldPasswordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
                oldPasswordInput?.setSelection(oldPasswordInput?.text?.length ?: 0)
                oldPasswordEye?.setImageResource(R.drawable.hw_eye_close)
            }
        }
        submitButton?.isClickable = false
        submitButton?.setOnClickListener {
            val newPassword = newPasswordInput?.text.toString()
            val oldPassword = oldPasswordInput?.text.toString()
            // Both passwords must pass InputValidator before anything else is checked. If either
            // fails, one generic invalid-password toast is shown and nothing is sent.
            if (!InputValidator.isValidPassword(oldPassword) || !InputValidator.isValidPassword(newPassword)) {
                ToastHelper.show(
                    this, R.string.gs_common_error_password_invalid
                )
                return@setOnClickListener
            }
            // A new password identical to the old one is rejected locally, so no request is made
            // for an unchanged password.
            if (newPassword == oldPassword) {
                ToastHelper.show(
                    this, R.string.hw_changePassword_can_not_equal
                )
                return@setOnClickListener
            }
            // Cleared by dismissLoading in onChangeFailed or onChangeSuccess.
            showLoading("")
            presenter.changePassword(oldPassword = oldPassword, newPassword = newPassword)
        }
        // Replaces any filters set in the layout: Chinese characters are filtered out and input is
        // capped at 20 characters, for example a 25-character paste keeps 20.
        newPasswordInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(20)
        )
        oldPasswordInput?.filters = arrayOf(
            InputFilters.noChineseFilter(),
            InputFilter.LengthFilter(20)
        )

        findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            finish()
        }
    }

    override fun createPresenter(): ChangePwdPresenter {
        return ChangePwdPresenter(this)
    }

    /**
     * The failure message from the presenter is shown as-is in a toast, and the form stays open
     * for another try.
     */
    override fun onChangeFailed(msg: String) {
        dismissLoading()
        ToastHelper.show(this, msg)
    }

    override fun onChangeSuccess() {
        dismissLoading()
        val dialog = CodeSentDialog.newInstance()
        // The screen stays open behind the success dialog and closes only when the user confirms
        // it.
        dialog.show(supportFragmentManager, getString(R.string.gs_common_msg_success), object : CodeSentDialog.Callback {
            override fun onConfirm() {
                // The activity finishes first, then it is passed to SDKImpl.onPasswordChanged as
                // the context for what follows the change.
                finish()
                SDKImpl.getInstance().onPasswordChanged(this@ChangePwdActivity)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }
}
