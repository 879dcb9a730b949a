/*
 * Callback for the user-center menu: MenuHelper passes the tapped view and its entry type as a
 * Short.
 */
package com.torrelia.login

import android.view.View

/** Told which entry of the user-center menu was tapped: 1 user center, 2 community, 3 customer service, 4 switch account. */
interface MenuListener {
    fun onMenuSelected(view: View, type: Short)
}
