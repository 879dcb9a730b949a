/*
 * Routes an activity's back press to its top visible screen fragment.
 */
package com.gamesdk.login

import androidx.fragment.app.FragmentActivity
import com.torrelia.login.BaseFragment

/**
 * Hands a back press to the screen (BaseFragment) shown in the activity.
 */
object BackPressHelper {

    /** Returns true when the shown screen handled the press. */
    fun handleBack(activity: FragmentActivity): Boolean {
        // The last visible BaseFragment in the manager's list wins; with none, the press counts as
        // unhandled.
        val fragment = activity.supportFragmentManager.fragments
            .lastOrNull { it is BaseFragment && it.isVisible } as BaseFragment?
        return fragment?.onBackPressed() ?: false
    }
}
