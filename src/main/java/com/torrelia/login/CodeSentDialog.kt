/*
 * Builds an AlertDialog whose message travels in the fragment arguments under "message", while the
 * confirm callback is kept in a plain field.
 */
package com.torrelia.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

/**
 * A notice with one confirm button, shown after a code was sent or an action succeeded. The
 * callback, when given, runs on confirm.
 */
class CodeSentDialog : DialogFragment() {

    interface Callback {
        fun onConfirm()
    }

    /**
     * Not stored in the arguments, so a dialog the FragmentManager recreates shows its message but
     * runs no callback on confirm.
     */
    private var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setMessage(arguments?.getString("message"))
            .setPositiveButton(R.string.qg_label_confirm) { _, _ -> callback?.onConfirm() }
            .create()
    }

    /** Shows the dialog with the message, without a callback. */
    override fun show(manager: FragmentManager, message: String?) {
        show(manager, message, null)
    }

    fun show(manager: FragmentManager, message: String?, callback: Callback?) {
        // Arguments are set before super.show because onCreateDialog reads them when the dialog is
        // built.
        arguments = Bundle().apply { putString("message", message) }
        this.callback = callback
        super.show(manager, "CodeSentDialog")
    }

    companion object {
        @JvmStatic
        fun newInstance(): CodeSentDialog = CodeSentDialog()
    }
}
