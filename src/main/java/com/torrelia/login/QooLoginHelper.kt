/*
 * Passes the activity as a Context to the shared sign-in with the provider key "qoo".
 */
package com.torrelia.login

import android.app.Activity

/** QooApp sign-in (open type "24"). */
object QooLoginHelper {
    fun login(activity: Activity, callback: ReportCallback?) {
        providerSignIn(activity, "qoo", "24", callback)
    }
}
