/*
 * Owns the email field of a send-code layout. Input filters limit what can be typed, and a text
 * watcher reruns refresh after each edit. refresh drives both the clear icon and the listener's
 * enabled flag. getEmail is the read side: it returns a usable address, or an empty string after
 * showing why the text was refused.
 */
package com.torrelia.login

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

/**
 * The email field of a send-code screen (et_email with its clear icon iv_email_clear). It tells
 * its ButtonStateListener whether the typed email is valid, so the send button follows it.
 */
class SendCodeForm(view: View, activity: Activity) {

    interface ButtonStateListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    /**
     * Held weakly so a form that outlives its screen doesn't keep the activity alive. Once the
     * activity is gone, ToastHelper skips getEmail's toast because of its null-context check.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Both views are nullable, and every use goes through ?., so a layout without one of them just
     * loses that behaviour.
     */
    private val emailInput: EditText? = view.findViewById(R.id.et_email)
    private val emailClear: ImageView? = view.findViewById(R.id.iv_email_clear)
    private var buttonStateListener: ButtonStateListener? = null

    init {
        // Caps input at 100 characters next to the SDK's own filter. Setting filters replaces any
        // filters declared in the layout XML.
        emailInput?.filters = arrayOf(InputFilters.noChineseFilter(), InputFilter.LengthFilter(100))
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, including setText calls made in code.
                refresh()
            }
        })
        // Clearing goes through setText, so the watcher fires and refresh hides the icon and
        // disables the button.
        emailClear?.setOnClickListener { emailInput?.setText("") }
    }

    fun setButtonStateListener(listener: ButtonStateListener?) {
        buttonStateListener = listener
        // Refreshes at once, so a new listener learns the current state without waiting for the
        // next edit.
        refresh()
    }

    /** Shows the clear icon while there is text and tells the listener whether the email is valid. */
    fun refresh() {
        val text = emailInput?.text?.toString() ?: ""
        emailClear?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        buttonStateListener?.onEnabledChanged(InputValidator.isValidEmail(text))
    }

    /** The typed email, or "" after a toast saying why it can't be used. */
    fun getEmail(): String {
        val email = emailInput?.text?.toString() ?: ""
        if (InputValidator.isValidEmail(email)) {
            return email
        }
        val activity = activityRef.get()
        // An empty field gets the empty-email message, and any other text that fails validation
        // gets the invalid one. For example, "a@" shows the invalid message.
        ToastHelper.show(activity, if (email.isEmpty()) R.string.gs_common_error_email_empty else R.string.gs_common_error_email_invalid)
        return ""
    }
}
