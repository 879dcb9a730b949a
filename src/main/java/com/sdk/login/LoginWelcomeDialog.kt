/*
 * Shows a dialog greeting the user named in its arguments, then closes it itself 1.5 seconds after
 * it starts; newInstance stores the name, onCreateDialog puts it in the message, onStart schedules
 * the close on the main thread, and onDismiss cancels that close and then calls any listener given
 * to setDismissListener.
 */
package com.sdk.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * Greets the player after a login and closes itself after a moment; the dismiss listener runs
 * when it closes.
 */
class LoginWelcomeDialog : DialogFragment() {

    private var dismissListener: DialogInterface.OnDismissListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Allowing state loss lets the timed close run even after the activity's state was saved.
     */
    private val close = Runnable { dismissAllowingStateLoss() }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.gs_login_welcome, requireArguments().getString("username")))
            .create()
    }

    override fun onStart() {
        super.onStart()
        handler.postDelayed(close, SHOW_TIME)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A dialog the user closed early must not be dismissed again when the timer fires.
        handler.removeCallbacks(close)
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    companion object {
        private const val SHOW_TIME = 1500L

        @JvmStatic
        fun newInstance(username: String?): LoginWelcomeDialog {
            val dialog = LoginWelcomeDialog()
            dialog.arguments = Bundle().apply { putString("username", username) }
            return dialog
        }
    }
}
