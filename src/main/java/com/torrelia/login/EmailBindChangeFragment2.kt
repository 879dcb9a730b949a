/*
 * Screen step that proves ownership of the account's current email before it is changed. bindViews
 * reads the old address from LoginSession once and wires the form's send-code and submit buttons
 * to MailCodePresenter. The presenter answers through the MailCodeView overrides, and each of them
 * first clears the loading indicator shown before the request. When showSuccess is called, the
 * host activity moves to step 2 with the entered code.
 */
package com.torrelia.login

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

/**
 * 验证旧邮箱页面
 */
class EmailBindChangeFragment2 : BaseMvpFragment<MailCodePresenter.MailCodeView, MailCodePresenter>(), MailCodePresenter.MailCodeView {
    private var formView: LoginFormView? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_email_bind_change_one

    override fun createPresenter(): MailCodePresenter = MailCodePresenter(this)

    override fun bindViews(view: View) {
        val oldEmail = LoginSession.userData?.emailAccountName
        val widget = LoginFormView(activity, view)
        widget.setSendCodeListener(DebouncedClickListener { v -> onSendCodeToOldEmail(oldEmail, v) })
        widget.setSubmitListener(DebouncedClickListener { v -> onVerifyCodeClicked(widget, oldEmail, v) })
        formView = widget
        view.findViewById<ImageButton>(R.id.ib_exit)?.setOnClickListener { v -> onExitClicked(v) }
        view.findViewById<TextView>(R.id.tv_old_phone)?.setText(oldEmail)
    }

    override fun onCodeSent(email: String, type: Int) {
        dismissLoading()
        // Locks the send button for a 60 countdown; on failure resetSendCodeButton re-enables it
        // at once instead.
        formView?.startCountdown(60)
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        dismissLoading()
        formView?.resetSendCodeButton()
        ToastHelper.show(activity, error)
    }

    override fun showError(error: String) {
        dismissLoading()
        ToastHelper.show(activity, error)
    }

    override fun showSuccess() {
        dismissLoading()
        // The cast throws ClassCastException if the fragment is hosted by any other activity; this
        // local name hides the fragment's activity property.
        val activity = activity as EmailBindChangeActivity
        val mail = LoginSession.userData?.emailAccountName
        // The address is read again from LoginSession instead of using the oldEmail captured in
        // bindViews, so it is null if userData has since been cleared.
        activity.showStep(2, mail, formView?.validCode)
    }

    private fun onSendCodeToOldEmail(oldEmail: String?, v: View) {
        showLoading("")
        // oldEmail must be non-null here, or the call throws.
        mPresenter.sendEmailCode(oldEmail!!, 3)
    }

    private fun onVerifyCodeClicked(loginForm: LoginFormView, oldEmail: String?, v: View) {
        val code = loginForm.validCode
        // An empty code returns before showLoading, so no presenter callback is needed to dismiss
        // anything.
        if (TextUtils.isEmpty(code)) {
            return
        }
        showLoading("")
        // A null oldEmail throws NullPointerException here too, before the request is made.
        mPresenter.sendMailCode(oldEmail!!, code)
    }

    override fun setupViews() {
    }

    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    private fun onExitClicked(v: View) {
        activity?.finish()
    }
}
