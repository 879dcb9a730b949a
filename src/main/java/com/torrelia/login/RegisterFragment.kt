/*
 * Shows the email registration form and collects email, password, an optional mail verification
 * code and an optional referral code. It hands these to the attached RegisterListener.
 * LoginSession product config and SDKImpl agreement settings decide which inputs appear, and the
 * agreement checkbox is persisted through AgreementStore. Code sending also goes through the
 * listener, and NamedResult events start or reset the send-code countdown. initViews must run
 * before bindListeners because the listeners attach to views found there.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference

class RegisterFragment : BaseFragment() {
    private var registerForm: LoginFormView? = null
    private var agreed = false
    private lateinit var rootView: View
    /**
     * Held weakly so the fragment does not keep its host alive. It is set only when the attached
     * context implements RegisterListener.
     */
    private var listener: WeakReference<RegisterListener>? = null
    /**
     * Starts true so the first onStart clears the form. The host can request another clear through
     * setShouldRefresh.
     */
    private var shouldRefresh = true
    private var agreeCheckBox: CheckBox? = null
    private var referralCodeInput: EditText? = null
    private var referralCodeLayout: LinearLayout? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountApi.fetchAgreement()
        initViews()
        bindListeners()
        return rootView
    }

    private fun initViews() {
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        referralCodeInput = rootView.findViewById(R.id.et_referral_code)
        referralCodeLayout = rootView.findViewById(R.id.ll_referral_code)
        val agreementView: TextView? = rootView.findViewById(R.id.tv_user_agreement)
        val codeLayout: LinearLayout? = rootView.findViewById(R.id.ll_code)
        if (LoginSession.getInitData().productConfig.regMailVerify) {
            codeLayout?.visibility = View.VISIBLE
        } else {
            codeLayout?.visibility = View.GONE
        }
        // The stored agreement is loaded before bindListeners attaches the change listener, so
        // setting the checkbox here writes nothing back to AgreementStore.
        agreed = AgreementStore.isAgreed(requireContext())
        agreeCheckBox?.isChecked = agreed
        // When either policy display option is on, the checkbox is hidden and forced checked, so
        // onRegisterClick never blocks on it. The agreed field keeps the stored value because no
        // listener is attached yet.
        if (SDKImpl.getInstance().getConfig().showServicesAndPrivacyPolicy() || SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreeCheckBox?.visibility = View.GONE
            agreementView?.visibility = View.GONE
            agreeCheckBox?.isChecked = true //免于提示
        } else {
            ClauseTextHelper.setup(requireActivity(), agreementView)
        }
        registerForm = LoginFormView(requireActivity(), rootView)
        registerForm!!.setSendCodeListener(View.OnClickListener { v: View -> onSendCodeClick(v) })
        registerForm!!.setSubmitListener(View.OnClickListener { v -> onRegisterClick(v) })
        // The referral field shows only when the invite config is present and open. A null
        // anywhere in the chain hides it.
        if (LoginSession.getInitData()?.productConfig?.regInvite?.isOpen == true) {
            referralCodeLayout?.visibility = View.VISIBLE
        } else {
            referralCodeLayout?.visibility = View.GONE
        }
        rootView.findViewById<View>(R.id.iv_login_logo)?.visibility =
            if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.tv_title)?.visibility =
            if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        // Clears the inputs once per request, so returning from another screen keeps what was
        // typed unless setShouldRefresh(true) was called.
        if (shouldRefresh) {
            registerForm?.clearInputs()
            shouldRefresh = false
        }
    }

    private fun bindListeners() {
        val exitButton = rootView.findViewById<View>(R.id.ib_exit)
        if (exitButton != null) {
            exitButton.setOnClickListener { v: View? -> onBackClick(v) }
        }
        agreeCheckBox?.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean -> onAgreeChanged(button, isChecked) }
    }

    private fun onAgreeChanged(button: CompoundButton?, isChecked: Boolean) {
        // Writes to AgreementStore only on a real change, so a repeated callback with the same
        // state stores nothing.
        if (agreed != isChecked) {
            agreed = isChecked
            AgreementStore.setAgreed(requireContext(), agreed)
        }
    }
    private fun onBackClick(view: View?) {
        requireActivity().onBackPressed()
    }

    /**
     * Checks run in order and stop at the first failure. Only a missing agreement shows a toast;
     * the other checks return silently. For example, with regMailVerify off, a checked box and a
     * valid email and password, verifyCode stays null, and referralCode stays empty unless invites
     * are open.
     */
    private fun onRegisterClick(view: View) {
        if (agreeCheckBox?.isChecked != true) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return
        }
        val email = registerForm?.validEmail
        if (email.isNullOrEmpty()) {
            return
        }
        val password = registerForm?.validPassword
        if (password.isNullOrEmpty()) {
            return
        }
        var verifyCode: String? = null
        if (LoginSession.getInitData().productConfig.regMailVerify) {
            verifyCode = registerForm?.validCode
            if (verifyCode.isNullOrEmpty()) {
               return
            }
        }
        var referralCode = ""
        if (LoginSession.getInitData()?.productConfig?.regInvite?.isOpen ?: false) {
            // The field is read as typed, with no trimming or length check.
            referralCode = referralCodeInput?.text.toString()
        }
        listener?.get()?.commitDetails(email, password, verifyCode,referralCode)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterListener) {
            listener = WeakReference(context)
        }
    }

    private fun onSendCodeClick(view: View) {
        val email = registerForm?.validEmail
        // isNullOrBlank rejects whitespace-only values as well as null and empty ones before the
        // listener is asked to send, passing 1 as the second argument.
        if (!email.isNullOrBlank()) {
            listener?.get()?.sendCode(email,1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(result: NamedResult) {
        Log.d("GSRegisterFragment", "onSendEmailCodeResult: " + result.name)
        // Only the two send_code names act; any other name is just logged. Success passes 60 to
        // the countdown, and failure restores the send button.
        when (result.name) {
            "send_code.success" ->                 // success
                if (registerForm != null) {
                    registerForm!!.startCountdown(60)
                }
            "send_code.failed" ->                 // failure
                if (registerForm != null) {
                    registerForm!!.resetSendCodeButton()
                }
        }
    }

    /**
     * Lets the host request that the form be cleared on the next onStart.
     */
    fun setShouldRefresh(shouldRefresh: Boolean) {
        this.shouldRefresh = shouldRefresh
    }
    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}
