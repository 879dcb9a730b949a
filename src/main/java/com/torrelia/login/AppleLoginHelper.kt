/*
 * Passes the activity and callback to providerSignIn under the "apple" provider name.
 */
package com.torrelia.login

import android.app.Activity

/** Apple sign-in (open type "16"). */
object AppleLoginHelper {
    fun login(activity: Activity, callback: ReportCallback?) {
        providerSignIn(activity, "apple", "16", callback)
    }
}
