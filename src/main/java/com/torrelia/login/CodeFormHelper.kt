/*
 * Wires the reset form. A shared TextWatcher rechecks the submit button after every edit to either
 * field. The two getters run InputValidator only when called, returning the text, or an empty
 * string after toasting an empty or invalid message.
 */
package com.torrelia.login

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

/**
 * The code and new-password fields of the reset screen (et_code, et_password). Submit (tv_submit)
 * is enabled while both hold text; the getters check the rules and toast what is wrong.
 */
class CodeFormHelper(activity: Activity, view: View) {

    /**
     * Held weakly so the helper does not keep the activity alive; once the activity is gone,
     * ToastHelper receives null.
     */
    private val activityRef = WeakReference(activity)
    private val codeInput: EditText? = view.findViewById(R.id.et_code)
    private val passwordInput: EditText? = view.findViewById(R.id.et_password)
    private val submitButton: View? = view.findViewById(R.id.tv_submit)

    init {
        // Strips ideographs and caps the new password at 20 characters as it is typed, before
        // InputValidator ever sees it.
        passwordInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        }
        codeInput?.addTextChangedListener(watcher)
        passwordInput?.addTextChangedListener(watcher)
    }

    fun validate() {
        // Only emptiness is checked here. Format rules run later in the getters, so submit can be
        // enabled for text that will still be rejected.
        submitButton?.isEnabled = !codeInput?.text.isNullOrEmpty() && !passwordInput?.text.isNullOrEmpty()
    }

    /** The typed code, or "" after a toast. */
    fun getCode(): String {
        val code = codeInput?.text?.toString() ?: ""
        if (InputValidator.isValidCode(code)) {
            return code
        }
        // Empty input shows the empty message; any other rejected input shows the invalid one.
        ToastHelper.show(activityRef.get(), if (code.isEmpty()) R.string.gs_common_error_code_empty else R.string.gs_common_error_code_invalid)
        return ""
    }

    /** The typed new password, or "" after a toast. */
    fun getNewPassword(): String {
        val password = passwordInput?.text?.toString() ?: ""
        if (InputValidator.isValidPassword(password)) {
            return password
        }
        ToastHelper.show(activityRef.get(), if (password.isEmpty()) R.string.gs_common_error_password_empty else R.string.gs_common_error_password_invalid)
        return ""
    }
}
