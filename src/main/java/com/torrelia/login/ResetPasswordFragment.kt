/*
 * Shows an email form for a password reset. The form's validity toggles the submit button, and
 * submitting asks the host to send a code. The host activity is held weakly as a PayListener when
 * it implements that interface. Submit passes the entered email with send type 4 to sendCode, and
 * both the exit button and the back key call onCancel. Views are inflated and wired in
 * onCreateView, and the form is refreshed on every onStart.
 */
package com.torrelia.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    /**
     * Weak so the fragment does not keep the activity alive. It stays null when the host is not a
     * PayListener, and then submit, exit and back do nothing.
     */
    private var listenerRef: WeakReference<PayListener?>? = null
    private var form: SendCodeForm? = null

    private fun bindViews(view: View) {
        val submitButton = view.findViewById<TextView?>(R.id.tv_submit)
        val activity = requireActivity()
        form = SendCodeForm(view, activity)
        // The form reports enabled changes through this listener, which forwards them to the
        // submit button when that button exists.
        form?.setButtonStateListener(SubmitButtonStateListener(submitButton))

        val exitButton = view.findViewById<View?>(R.id.ib_exit)
        if (exitButton != null) {
            exitButton.setOnClickListener {
                val listener: PayListener? = listenerRef?.get()
                if (listener != null) {
                    listener.onCancel()
                }
            }
        }

        if (submitButton != null) {
            submitButton.setOnClickListener {
                val email = form!!.getEmail()
                // An empty email is ignored: no request is made and no message is shown.
                if ("" != email) {
                    val listener: PayListener? = listenerRef?.get()
                    if (listener != null) {
                        listener.sendCode(email, 4)
                    }
                }
            }
        }

        val logoView = view.findViewById<View?>(R.id.iv_login_logo)
        val titleView = view.findViewById<View?>(R.id.tv_title)
        // Logo and title are never both visible: showLogo true shows the logo and hides the title,
        // and false does the reverse.
        logoView?.visibility = if (AppConfig.instance.showLogo) View.VISIBLE else View.GONE
        titleView?.visibility = if (AppConfig.instance.showLogo) View.GONE else View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PayListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(
                R.layout.hw_fragment_resetpassword_sendcode, container, false
            )
        bindViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        form?.refresh()
    }

    override fun onBackPressed(): Boolean {
        listenerRef?.get()?.onCancel()
        // Always returns true, so the back press is consumed even when there is no listener to
        // cancel.
        return true
    }

    class SubmitButtonStateListener(private val submitButton: TextView?) :
        SendCodeForm.ButtonStateListener {
        override fun onEnabledChanged(enabled: Boolean) {
            if (submitButton == null) {
                return
            }
            submitButton.isEnabled = enabled
        }
    }
}
