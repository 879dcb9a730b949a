/*
 * Shows an email-and-code login screen and reports the result to the game through
 * SDKImpl.loginFinishNotifyGame, with state code 1 on login success and 2 when the user backs out.
 * While a stored auth token is tried through the presenter, and auto-login is allowed, the form
 * stays hidden. It becomes visible when there is no token or onAutoLoginFailed runs. Clicks read
 * the email from SendCodeForm and the code from the input, show loading, and pass the request to
 * the presenter. The presenter's View callbacks then dismiss loading and either show a toast or
 * finish. A confirmed code send starts the countdown on the send button, which is released in
 * onDestroy.
 */
package com.torrora.android.sdk.login.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdk.login.CountdownButton
import com.torrelia.login.DebouncedClickListener
import com.sdk.login.EmailCodeLoginPresenter
import com.torrelia.login.LastLoginManager
import com.torrelia.login.SendCodeForm
import com.torrelia.login.ToastHelper

class EmailCodeLoginActivity : MvpBaseActivity<EmailCodeLoginPresenter>(), EmailCodeLoginPresenter.View {

    companion object

    /**
     * Kept GONE while an auto-login attempt runs; it is shown again only by onCreate or
     * onAutoLoginFailed.
     */
    private var rootView: View? = null
    /**
     * Created only when the layout contains et_email; while it is null, both click handlers see an
     * empty email and send nothing.
     */
    private var emailInputHelper: SendCodeForm? = null
    private var codeInput: EditText? = null
    private var clearCodeButton: ImageView? = null
    private var loginButton: Button? = null
    private var sendCodeButton: Button? = null

    /**
     * Exists only if the send button was found; the send-code click handler is set on this helper,
     * not on the button directly.
     */
    private var countdownHelper: CountdownButton? = null

    override fun createPresenter(): EmailCodeLoginPresenter {
        return EmailCodeLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gs_act_email_code_login)
        initViews()
        // Hidden before the auto-login check, so the early return below leaves the screen
        // invisible until a presenter callback shows it.
        rootView?.visibility = View.GONE
        // Back reports stateCode 2 to the game before closing, so the game always gets a login
        // result, also after a failed auto-login.
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val userHolder = QGUserHolder()
                userHolder.stateCode = 2
                SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
                finish()
            }
        })
        // Auto-login needs both the config to allow it and a non-empty last auth token; the return
        // skips the line that makes the form visible.
        if (!SDKImpl.getInstance().getConfig().noAutoLogin()) {
            val lastLoginInfo = LastLoginManager.getLastLoginInfo()
            if (!TextUtils.isEmpty(lastLoginInfo.lastAuthToken)) {
                showLoading()
                presenter.autoLogin(lastLoginInfo.lastAuthToken)
                return
            }
        }

        rootView?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // countdownHelper is null when no send button was found, and then nothing is released.
        countdownHelper?.release()
    }

    private fun initViews() {
        rootView = findViewById(R.id.root_view)
        // The found email field only gates creation; SendCodeForm is given the content root and
        // this activity instead.
        findViewById<EditText>(R.id.et_email)?.let {
            emailInputHelper = SendCodeForm(
                findViewById<View>(android.R.id.content),
                this@EmailCodeLoginActivity
            )
        }
        codeInput = findViewById(R.id.et_code)
        clearCodeButton = findViewById(R.id.iv_code_clear)
        loginButton = findViewById(R.id.btn_login)
        sendCodeButton = findViewById(R.id.btn_code_send)
        sendCodeButton?.let {
            countdownHelper = CountdownButton(it)
        }
        // Only the send-code action is wrapped in DebouncedClickListener; the clear and login
        // buttons use plain listeners.
        countdownHelper?.setClickListener(DebouncedClickListener{ view ->
            onSendCodeClick(this@EmailCodeLoginActivity, view)
        })
        clearCodeButton?.setOnClickListener { view ->
            clearCode(
                this@EmailCodeLoginActivity,
                view
            )
        }
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the clear button for any non-empty text and hides it once the field is empty
            // again, for example after clearCode sets "".
            override fun afterTextChanged(s: Editable?) {
                if ("" != s?.toString()) clearCodeButton?.visibility =
                    View.VISIBLE else clearCodeButton?.visibility = View.GONE
            }

        })
        loginButton?.setOnClickListener { view ->
            onLoginClick(
                this@EmailCodeLoginActivity,
                view
            )
        }
    }

    /**
     * The message is ignored; dismissing loading and showing the root view lets the user log in by
     * hand.
     */
    override fun onAutoLoginFailed(msg: String) {
        dismissLoading()
        rootView?.visibility = View.VISIBLE
    }

    private fun clearCode(activity: EmailCodeLoginActivity, view: View?) {
        activity.codeInput?.setText("")
    }

    /**
     * An empty email is dropped silently, with no loading and no toast.
     */
    private fun onSendCodeClick(activity: EmailCodeLoginActivity, view: View) {
        val email = activity.emailInputHelper?.getEmail() ?: ""
        if (email.isNotEmpty()) {
            activity.showLoading()
            activity.presenter.sendCode(email, 6)
        }
    }

    /**
     * Checks run in order. A missing email only logs and returns, and an empty code shows a toast.
     * Only after both checks pass does loading appear and the presenter's login run, whose result
     * comes back in onLoginSuccess or onLoginFailed.
     */
    private fun onLoginClick(activity: EmailCodeLoginActivity, view: View) {
        Log.d("GSEmailCodeLogin", "setOnClickListener")
        val email = activity.emailInputHelper?.getEmail() ?: ""
        if (email.isEmpty()) {
            Log.d("GSEmailCodeLogin", "email.isEmpty")
            return
        }
        val code = activity.codeInput?.text.toString()
        if (code.isEmpty()) {
            ToastHelper.show(activity, R.string.gs_common_error_code_empty)
            Log.d("GSEmailCodeLogin", "code.isEmpty")
            return
        }
        Log.d("GSEmailCodeLogin", "emailCodeLogin")
        activity.showLoading()
        activity.presenter.login(email, code)
    }

    override fun onSendCodeFailed(email: String, sendType: Int, error: String) {
        dismissLoading()
        ToastHelper.show(this, error)
    }

    override fun onSendCodeSuccess(email: String, sendType: Int) {
        dismissLoading()
        ToastHelper.show(this, R.string.gs_common_msg_send_code_successful)
        // The countdown starts only after the presenter confirms the send, and it is given the
        // button's send-code label.
        countdownHelper?.startCountdown(getString(R.string.gs_common_btn_send_code))
    }

    override fun onLoginSuccess() {
        dismissLoading()
        //通知游戏
        val userHolder = QGUserHolder()
        userHolder.stateCode = 1
        SDKImpl.getInstance().loginFinishNotifyGame(userHolder)
        finish()
    }

    /**
     * The activity stays open, so the user can correct the code and try again.
     */
    override fun onLoginFailed(msg: String) {
        dismissLoading()
        ToastHelper.show(this, msg)
    }

}
