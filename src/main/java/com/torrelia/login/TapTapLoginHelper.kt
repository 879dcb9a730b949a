/*
 * Holds no state; each instance just forwards to the shared sign-in with the provider key
 * "taptap".
 */
package com.torrelia.login

import android.app.Activity

/** TapTap sign-in (open type "21"); the callback comes with each login. */
class TapTapLoginHelper {
    fun login(activity: Activity, callback: ReportCallback?) {
        providerSignIn(activity, "taptap", "21", callback)
    }
}
