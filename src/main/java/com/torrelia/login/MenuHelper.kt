/*
 * Builds the user-center menu as a dialog on the activity SDKImpl currently holds, and wires each
 * of four menu views to a numeric entry type. A tap dismisses the dialog before the listener runs,
 * so a screen the listener opens does not sit under the menu.
 */
package com.torrelia.login

import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/** The user-center menu over the game's activity; a tap closes it and tells the listener. */
object MenuHelper {

    /**
     * Maps each view id to the type passed to MenuListener. Every id here must exist in
     * qg_user_center_menu, because the click listener is set on the found view without a null
     * check.
     */
    private val entries = mapOf(
        R.id.qg_menu_user_center to 1, R.id.qg_menu_community to 2,
        R.id.qg_menu_customer_service to 3, R.id.qg_menu_switch_account to 4
    )

    fun show(listener: MenuListener) {
        val activity = SDKImpl.getInstance().getActivity()
        // A missing or finishing activity can't host a new dialog. The menu is then skipped with
        // only a warning, and the listener is never called.
        if (activity == null || activity.isFinishing) {
            Log.w("GSMenuHelper", "no activity to show the menu over")
            return
        }
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.qg_user_center_menu, null, false)
        entries.forEach { (id, type) ->
            view.findViewById<View>(id).setOnClickListener {
                dialog.dismiss()
                listener.onMenuSelected(it, type.toShort())
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }
}
