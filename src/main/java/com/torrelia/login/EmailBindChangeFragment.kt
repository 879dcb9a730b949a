/*
 * Lets the user enter a new email and a verification code, then asks the presenter to send codes
 * and to change the bound email. The email and code passed in as fragment arguments are sent along
 * with the new pair. The presenter answers through the EmailBindView callbacks. Each callback
 * dismisses the loading indicator, then finishes the activity with an OK result, starts a
 * 60-second resend countdown, or toasts the error.
 */
package com.torrelia.login

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeFragment : BaseMvpFragment<EmailBindView, EmailBindPresenter>(),
    EmailBindView {
    private var codeInput: LoginFormView? = null
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_email_bind_change_two
    }

    override fun createPresenter(): EmailBindPresenter {
        return EmailBindPresenter(this)
    }

    override fun bindViews(view: View) {
        val email = getArguments()?.getString("email")
        val code = getArguments()?.getString("code")
        val formView = LoginFormView(activity, view)
        formView.setSendCodeListener(DebouncedClickListener { v: View? ->
            val validEmail = formView.validEmail
            if (TextUtils.isEmpty(validEmail)) {
                return@DebouncedClickListener
            }
            showLoading("")
            // The loading shown just above is dismissed by onCodeSent or onCodeFailed, whichever
            // the presenter calls back.
            mPresenter.sendEmailCode(validEmail, 2)
        })

        formView.setSubmitListener(DebouncedClickListener { v: View? ->
            val validEmail = formView.validEmail
            if (TextUtils.isEmpty(validEmail)) {
                return@DebouncedClickListener
            }
            val validCode = formView.validCode
            if (TextUtils.isEmpty(validCode)) {
                return@DebouncedClickListener
            }
            showLoading("")
            // If either argument is empty, no request is made and so no presenter callback will
            // arrive. Loading must therefore be dismissed here before the toast.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)) {
                mPresenter.changeEmail(email!!, code!!, validEmail, validCode)
            } else {
                dismissLoading()
                ToastHelper.show(requireActivity(), "params error")
            }
        })
        // Kept so the code callbacks can start the countdown or reset the send button. It stays
        // null until bindViews runs.
        codeInput = formView
        val exitButton = view.findViewById<ImageButton?>(R.id.ib_exit)
        if (exitButton != null) {
            exitButton.setOnClickListener { v: View? -> requireActivity().finish() }
        }
    }

    override fun onBindSuccess() {
        dismissLoading()
        // The host is cast to BaseActivity, so finishWithOK closes it with an OK result only for
        // hosts of that type.
        if (getActivity() != null) {
            (getActivity() as BaseActivity).finishWithOK()
        }
    }

    override fun showError(error: String) {
        dismissLoading()
        ToastHelper.show(getActivity(), error)
    }

    override fun onCodeSent(email: String, type: Int) {
        dismissLoading()
        if (codeInput != null) {
            codeInput!!.startCountdown(60)
        }
    }

    override fun onCodeFailed(email: String, type: Int, error: String) {
        dismissLoading()
        if (codeInput != null) {
            codeInput!!.resetSendCodeButton()
        }
        ToastHelper.show(getActivity(), error)
    }

    override fun setupViews() {
    }
}
