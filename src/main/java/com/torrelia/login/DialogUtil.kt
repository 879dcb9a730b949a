/*
 * Builds and shows AlertDialogs on the given context with the shared confirm and cancel labels.
 */
package com.torrelia.login

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torrora.android.sdk.R

/**
 * Plain notice and confirm dialogs.
 */
object DialogUtil {

    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    /** A notice with one button; the callback runs when the dialog is dismissed. */
    fun showDialog(context: Context, title: String?, message: String?, callback: ((DialogInterface?) -> Unit)?) {
        // The positive button has no listener of its own. Pressing it, pressing back or tapping
        // outside all dismiss the dialog, and the dismiss listener reports each of these the same
        // way.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.qg_label_confirm, null)
            .setOnDismissListener { dialog -> callback?.invoke(dialog) }
            .show()
    }

    /** Asks to confirm: confirm or cancel goes to the listener. */
    fun showConfirm(context: Context, title: String?, message: String?, listener: ConfirmListener) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.qg_label_confirm) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.qg_label_cancel) { _, _ -> listener.onCancel() }
            .show()
    }
}
