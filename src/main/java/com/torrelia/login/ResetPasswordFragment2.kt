/*
 * Second step of a password reset: it collects the code and the new password and hands them, with
 * account, to a host activity that implements PayListener. The listener is held weakly from
 * onAttach; if the host does not implement it, submit, resend and back reach no one. A 60-second
 * countdown locks the resend button when the view is built and after each resend, and it is
 * cancelled on back, stop and destroy.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference

class ResetPasswordFragment2 : BaseFragment() {

    /**
     * Set by the caller after the fragment is created; it is passed unchanged to sendCode and
     * onComplete, and it stays empty if never set.
     */
    var account = ""
    private var countDownTimer: CountDownTimer? = null
    private var resendCodeView: TextView? = null
    private var listenerRef: WeakReference<PayListener>? = null
    private var formHelper: CodeFormHelper? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PayListener) {
            // Held weakly so the fragment does not keep its host activity alive.
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        formHelper?.validate()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling skips onFinish, so the button is restored here by hand to its resendable
        // text, clickability and background.
        countDownTimer?.cancel()
        resendCodeView?.text = SDKImpl.getInstance().getContext().getString(R.string.gs_common_btn_resend_code)
        resendCodeView?.isClickable = true
        resendCodeView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    private fun bindViews(view: View) {
        val submit: TextView? = view.findViewById(R.id.tv_submit)
        resendCodeView = view.findViewById(R.id.tv_code_resend)
        formHelper = CodeFormHelper(requireActivity(), view)

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onBackPressed()
        }

        submit?.setOnClickListener {
            val code = formHelper?.getCode() ?: ""
            val newPwd = formHelper?.getNewPassword() ?: ""
            // Both fields must be non-empty; a missing helper yields "" through the elvis, so
            // nothing is submitted.
            if (newPwd != "" && code != "") {
                listenerRef?.get()?.onComplete(account, code, newPwd)
            }
        }

        resendCodeView?.setOnClickListener {
            listenerRef?.get()?.sendCode(account, 4)
            startCountDown()
        }
        // The first countdown begins as soon as the view is built, so resend stays locked for the
        // first 60 seconds.
        startCountDown()
        // 是否使用应用 logo 替换 logo
        val loginLogoImageView = view.findViewById<View>(R.id.iv_login_logo)
        val titleTextView = view.findViewById<View>(R.id.tv_title)
        loginLogoImageView?.visibility = if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        titleTextView?.visibility = if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE
    }

    override fun onBackPressed(): Boolean {
        // Notifies the host of the cancel and stops the timer, but does not pop the back stack
        // itself.
        listenerRef?.get()?.onCancel()
        countDownTimer?.cancel()
        return true
    }

    private fun startCountDown() {
        resendCodeView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // 60000 ms total with 1000 ms ticks; with 59999 ms left, 59999 / 1000 gives the label
        // "59s". Clickability is cleared on every tick and restored in onFinish.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resendCodeView?.isClickable = false
                resendCodeView?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                resendCodeView?.text = SDKImpl.getInstance().getContext().getString(R.string.gs_common_btn_resend_code)
                resendCodeView?.isClickable = true
                resendCodeView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }
        }
        countDownTimer?.start()
    }
}
