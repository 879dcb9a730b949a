/*
 * Binds the email, password and verification-code fields of a login form inside parentView, and
 * keeps their clear and eye icons and input limits in step with what the user types. The init
 * block looks up every view once and then wires the listeners. Any view the layout lacks stays
 * null, and every later access is null-safe, so the same class serves forms without, for example,
 * a code field. Callers register click handlers with the set*Listener methods and read input
 * through the valid* getters. They drive the send-code button with startCountdown and
 * resetSendCodeButton.
 */
package com.torrelia.login

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference

class LoginFormView(
    private val activity: Activity?,
    private val parentView: View
) {

    private var emailLayout: LinearLayout? = null
    private var codeLayout: LinearLayout? = null
    private var passwordLayout: LinearLayout? = null

    var emailInput: EditText? = null
        private set
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null

    private var emailClear: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null

    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null

    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null

    private var sendCodeTimer: CountDownTimer? = null

    /**
     * Toasts take the activity from this reference, so a null or collected activity is passed on
     * to ToastHelper as null.
     */
    private val activityRef = WeakReference(activity)

    init {
        emailLayout  = parentView.findViewById(R.id.ll_email)
        codeLayout = parentView.findViewById(R.id.ll_code)
        passwordLayout = parentView.findViewById(R.id.ll_password)

        emailInput = parentView.findViewById(R.id.et_email)
        passwordInput = parentView.findViewById(R.id.et_password)
        codeInput = parentView.findViewById(R.id.et_code)

        emailClear = parentView.findViewById(R.id.iv_email_clear)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)

        submitButton = parentView.findViewById(R.id.btn_submit)
        sendCodeButton = parentView.findViewById(R.id.btn_send_code)

        // setupListeners reads the fields filled in above, so it must run after the lookups; a
        // field that is still null gets no filter or listener.
        setupListeners()
    }

    private fun setupListeners() {
        // Passwords are capped at 20 characters and emails at 100, and both also pass through
        // noChineseFilter as text is entered.
        passwordInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        emailInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(100))

        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // The clear icon is shown only while the field has text: typing "a" shows it and
            // deleting that character hides it again.
            override fun afterTextChanged(s: Editable) {
                val currentText = emailInput?.getText().toString()
                if ("" != currentText) {
                    emailClear?.setVisibility(View.VISIBLE)
                } else {
                    emailClear?.setVisibility(View.GONE)
                }
                validateForm()
            }
        })

        emailInput?.setOnClickListener { v: View? -> }
        emailClear?.setOnClickListener { v: View? ->
            emailInput?.setText("")
        }

        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Strip CJK characters from the password
                if (s.length > 0) {
                    // i advances only when the character is kept, because deleting at i shifts the
                    // next character into i. For example, in "a中b" the character at 1 is deleted
                    // and then "b" is checked at 1. The loop re-reads s.length on every pass, so
                    // it stays in range as the text shrinks.
                    var i = 0
                    while (i < s.length) {
                        val c = s[i]
                        if (c.code >= 0x4E00 && c.code < 0xA000) {
                            s.delete(i, i + 1)
                        } else {
                            i++
                        }
                    }
                }

                val currentText = passwordInput?.getText().toString()
                if ("" != currentText) {
                    // While passwordToggleLocked is true, the eye icon's visibility is left as it
                    // is and only the clear icon follows the text.
                    if (!passwordToggleLocked) {
                        passwordEye?.setVisibility(View.VISIBLE)
                    }
                    passwordClear?.setVisibility(View.VISIBLE)
                } else {
                    if (!passwordToggleLocked) {
                        passwordEye?.setVisibility(View.GONE)
                    }
                    passwordClear?.setVisibility(View.GONE)
                }
                validateForm()
            }
        })

        // Compares against the shared HideReturnsTransformationMethod instance, so any other
        // method counts as masked and the first tap reveals the password. After each switch the
        // caret goes back to the end of the text and the icon matches the new state.
        passwordEye?.setOnClickListener { v: View? ->
            if (passwordInput?.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                val editable = passwordInput?.getText()
                if (editable != null) {
                    passwordInput?.setSelection(editable.length)
                }
                passwordEye?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                val editable = passwordInput?.getText()
                if (editable != null) {
                    passwordInput?.setSelection(editable.length)
                }
                passwordEye?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        passwordClear?.setOnClickListener { v: View? ->
            passwordInput?.setText("")
        }

        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                validateForm()
            }
        })

        // Submit only forwards the click and does no validation, so the registered handler must
        // read the valid* getters itself.
        submitButton?.setOnClickListener { v: View? ->
            if (submitListener != null) {
                submitListener!!.onClick(v)
            }
        }

        sendCodeButton?.setOnClickListener { v: View? ->
            if (emailInput == null || InputValidator.isValidEmail(this.validEmail)) {
                if (sendCodeListener != null) {
                    sendCodeListener!!.onClick(v)
                }
            }
        }
    }

    /**
     * Returns the email text when InputValidator accepts it; otherwise it shows an error toast and
     * returns an empty string, which callers must check for.
     */
    val validEmail: String
        get() {
            val email = emailInput?.getText().toString()
            if (InputValidator.isValidEmail(email)) {
                return email
            } else {
                ToastHelper.show(activityRef.get(), getString(R.string.gs_common_error_email_invalid))
                return ""
            }
        }

    val validCode: String
        get() {
            val code = codeInput?.getText().toString()
            // Checks run in order. A present, valid code is returned as typed. Failing that,
            // "000000" is returned without a toast when closeBdMailVerify is set in the product
            // config. Otherwise an empty field gets the code-empty toast, and every other case,
            // including a missing code field, gets the code-invalid toast; both then return an
            // empty string.
            if (codeInput != null && InputValidator.isValidCode(code)) {
                return codeInput?.getText().toString()
            } else if (LoginSession.getInitData().productConfig.closeBdMailVerify) {
                return "000000"
            } else if (codeInput != null && codeInput?.getText().toString().length == 0) {
                ToastHelper.show(activityRef.get(), getString(R.string.gs_common_error_code_empty))
            } else {
                ToastHelper.show(activityRef.get(), getString(R.string.gs_common_error_code_invalid))
            }
            return ""
        }

    /**
     * Same contract as validEmail: the password text when it is valid, otherwise a toast and an
     * empty string.
     */
    val validPassword: String
        get() {
            val password = passwordInput?.getText().toString()
            if (InputValidator.isValidPassword(password)) {
                return password
            } else {
                ToastHelper.show(activityRef.get(), getString(R.string.gs_common_error_password_invalid))
                return ""
            }
        }

    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }

    /**
     * Disables the send-code button and relabels it once a second with the whole seconds left;
     * integer division truncates, so 59800 ms left shows "59s". onFinish restores the label and
     * re-enables the button.
     */
    fun startCountdown(seconds: Int) {
        if (sendCodeButton != null) {
            sendCodeButton?.setEnabled(false)
        }

        sendCodeTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (sendCodeButton == null) return
                sendCodeButton?.setText("${millisUntilFinished / 1000}s")
            }

            override fun onFinish() {
                if (sendCodeButton != null) {
                    sendCodeButton?.setText(getString(R.string.gs_common_btn_send_code))
                }
                if (sendCodeButton == null) return
                sendCodeButton?.setEnabled(true)
            }
        }
        sendCodeTimer?.start()
    }

    /**
     * Cancels a running countdown before restoring the button, so no later onTick overwrites the
     * restored label. It is also fine to call when no countdown is running.
     */
    fun resetSendCodeButton() {
        if (sendCodeTimer != null) {
            sendCodeTimer?.cancel()
            sendCodeTimer = null
        }

        if (sendCodeButton != null) {
            sendCodeButton?.setText(getString(R.string.gs_common_btn_send_code))
            sendCodeButton?.setEnabled(true)
        }
    }

    /**
     * Setting the text to "" fires the same watchers as typing, so the clear and eye icons hide
     * and validateForm runs.
     */
    fun clearInputs() {
        if (passwordInput != null) {
            passwordInput?.setText("")
        }
        if (emailInput != null) {
            emailInput?.setText("")
        }
        if (codeInput != null) {
            codeInput?.setText("")
        }
    }

    private var passwordToggleLocked = false

    private fun validateForm() {
        isFormValid
    }

    /**
     * A missing field counts as valid, and the code field also counts as valid while codeLayout is
     * GONE. For example, a form with no code field plus a valid email and password is valid. The
     * non-short-circuit and runs all three checks.
     */
    private val isFormValid: Boolean
        get() {
            val emailValid: Boolean
            val passwordValid: Boolean
            val codeValid: Boolean

            emailValid = if (emailInput == null) {
                true
            } else {
                InputValidator.isValidEmail(emailInput?.getText().toString())
            }

            passwordValid = if (passwordInput == null) {
                true
            } else {
                InputValidator.isValidPassword(passwordInput?.getText().toString())
            }

            codeValid = if (codeInput == null) {
                true
            } else {
                if (codeLayout != null && codeLayout?.getVisibility() == View.GONE) {
                    true
                } else {
                    InputValidator.isValidCode(codeInput?.getText().toString())
                }
            }

            return emailValid and passwordValid and codeValid
        }

    /**
     * Strings come from the SDK's context rather than the activity, so they resolve even when
     * activityRef is empty.
     */
    private fun getString(resId: Int): String {
        return SDKImpl.getInstance().getContext().getResources().getString(resId)
    }
}
