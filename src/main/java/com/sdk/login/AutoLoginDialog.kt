/*
 * A non-cancelable dialog timed by a main-thread Handler. onStart schedules the token login 1.5 s
 * later and onStop withdraws it. The switch button withdraws it too and hands over to the login
 * screen. onLoginSuccess, called by the owner, swaps in the greeting and schedules the bind check;
 * the Callback is a field set by newInstance, not part of the arguments.
 */
package com.sdk.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * Shown while the saved token logs in: after a short pause the token login is asked for; the
 * switch button instead goes to the login screen. On success it greets the player, then hands
 * on to the guest-bind check.
 */
class AutoLoginDialog : DialogFragment() {

    interface Callback {
        fun onTokenLoginRequest(token: String)
        fun showLoginFragment()
        fun checkGuestBindOnMainThread()
    }

    private var callback: Callback? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The token is read when the request fires, not when the dialog is made; a missing token is
     * sent as an empty string.
     */
    private val loginRequest = Runnable { callback?.onTokenLoginRequest(requireArguments().getString("token", "")) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps can't close it, so before the login runs the switch button is the
        // only way out.
        isCancelable = false
        val username = requireArguments().getString("username")
        return AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.gs_login_auto_login_msg, username))
            .setNegativeButton(R.string.gs_login_switch_account) { _, _ ->
                handler.removeCallbacks(loginRequest)
                callback?.showLoginFragment()
            }
            .create()
    }

    override fun onStart() {
        super.onStart()
        // Each start posts anew, so a dialog stopped before 1.5 s waits the full delay again when
        // it is shown again.
        handler.postDelayed(loginRequest, LOGIN_DELAY)
    }

    override fun onStop() {
        handler.removeCallbacks(loginRequest)
        super.onStop()
    }

    /** The token login succeeded: a greeting, then the guest-bind check. */
    fun onLoginSuccess() {
        (dialog as? AlertDialog)?.let {
            it.setMessage(getString(R.string.gs_login_welcome, requireArguments().getString("username")))
            // After success the switch button is disabled, so switching is no longer possible
            // during the greeting.
            it.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = false
        }
        handler.postDelayed({ callback?.checkGuestBindOnMainThread() }, LOGIN_DELAY)
    }

    companion object {
        private const val LOGIN_DELAY = 1500L

        @JvmStatic
        fun newInstance(username: String?, token: String, callback: Callback): AutoLoginDialog {
            val dialog = AutoLoginDialog()
            dialog.arguments = Bundle().apply {
                putString("username", username)
                putString("token", token)
            }
            dialog.callback = callback
            return dialog
        }
    }
}
