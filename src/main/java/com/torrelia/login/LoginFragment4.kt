/*
 * Shows the email/password login screen: onCreateView inflates the layout, then binds views, wires
 * click handlers and sets up the agreement checkbox, in that order. Each forgot, register and
 * login tap first passes through checkAgreement, which shows a toast and stops the action while
 * the checkbox is unchecked. Login is also debounced and only reaches the presenter when both
 * email and password are non-empty. Background, form visibility and logo-or-title are chosen from
 * drawable lookups, InitData and AppConfig flags, and back presses pop the fragment back stack.
 */
package com.torrelia.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData

class LoginFragment4 : BaseWaitingFragment() {
    /**
     * Built in bindViews from the inflated view; it supplies the typed email and password and is
     * told to dismiss its accounts in onStop.
     */
    private var formHelper: LoginForm? = null
    private var logoView: ImageView? = null
    private var titleView: TextView? = null
    private var forgotView: TextView? = null
    private var registerView: TextView? = null
    private var loginButton: TextView? = null
    private var formLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var clauseView: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    companion object{

    }

    private val registerClickListener = View.OnClickListener {
        presenter?.showRegisterFragment()
    }

    private val forgotClickListener = View.OnClickListener {
        presenter?.showResetOneFragment()
    }

    /**
     * Reached only through setListeners after the agreement check; a null or empty field silently
     * sends nothing, e.g. email "a@b" with an empty password never calls presenter.login.
     */
    private val loginClickListener = View.OnClickListener {
        val account = formHelper?.email
        val password = formHelper?.password
        if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
            presenter?.login(account, password)
        }
    }

    private val touchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.6f
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.alpha = 1f
            }
        }
        return@OnTouchListener false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("GSLoginFragment", "onCreateView")
        // Not attached to the container here; the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        // bindViews must run first because setListeners and setupAgreement use the fields it
        // assigns; otherwise their null-safe calls would silently do nothing.
        bindViews(view)
        setListeners()
        setupAgreement()
        return view
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NamedResult) {
        val action = event.name
        if ("action.login_failed" == action) {
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        formHelper?.setAccountsDismissed()
        super.onStop()
    }

    /**
     * Returning true marks the back press as handled after popping this fragment off the back
     * stack.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return true
    }

    private fun setupAgreement() {
        // The agreement is fetched every time the view is created, whether or not the agreement
        // row is shown.
        AccountApi.fetchAgreement()
        // When shown, the checkbox restores the stored choice; when hidden it is forced checked,
        // so checkAgreement never blocks.
        if (SDKImpl.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            ClauseTextHelper.setup(requireActivity(), clauseView)
            agreeCheckBox?.isChecked = AgreementStore.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // Attached after the initial isChecked is set, so that first value is not written to
        // AgreementStore; only later user toggles are saved.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementStore.setAgreed(requireContext(), isChecked)
        }
    }

    private fun setListeners() {
        forgotView?.setOnClickListener {
            if (!checkAgreement()) {
                forgotClickListener.onClick(it)
            }
        }
        registerView?.setOnClickListener {
            if (!checkAgreement()) {
                registerClickListener.onClick(it)
            }
        }
        // Only the login button is wrapped in DebouncedClickListener, so repeated quick taps
        // cannot start several logins.
        loginButton?.setOnClickListener(DebouncedClickListener {
            if (!checkAgreement()) {
                loginClickListener.onClick(it)
            }
        })
    }

    /**
     * Returns true when the action must be blocked; a null checkbox makes the comparison false, so
     * nothing is blocked.
     */
    private fun checkAgreement(): Boolean {
        if (agreeCheckBox?.isChecked == false) {
            ToastHelper.show(activity, SDKImpl.getInstance().getContext().getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    private fun bindViews(view: View) {
        formHelper = LoginForm(requireActivity(), view)
        logoView = view.findViewById(R.id.iv_login_logo)
        titleView = view.findViewById(R.id.tv_title)
        forgotView = view.findViewById(R.id.tv_forgot)
        registerView = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        formLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        clauseView = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onBackPressed()
        }
        // getIdentifier returns 0 when the app package has no drawable of that name, so the
        // default background is kept.
        var bgResId: Int = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)

        if (bgResId != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
        }

        // 是否开启邮箱登录
        val showEmailLogin = InitData.showEmailLogin
        // Only an explicit false hides the form, the forgot/register row and the login button, and
        // then the second background lookup replaces the first.
        if (showEmailLogin == false) {
            formLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            bgResId = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (bgResId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgResId)
            }
        }
        // 是否使用应用 logo 替换 logo
        logoView?.visibility = if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        // Logo and title are mutually exclusive: exactly one of the two is visible.
        titleView?.visibility = if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE
    }

}
