/*
 * Stores the callback from init, ignoring the activity passed there, and starts the "naver"
 * provider sign-in with it. A login with a null activity returns without signing in.
 */
package com.torrelia.login

import android.app.Activity
import standin.SignInService

/** Naver sign-in (open type "9"), behind the Naver button. */
class GuestLoginHelper {
    private var callback: ReportCallback? = null

    fun init(activity: Activity, callback: ReportCallback?) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity ?: return
        providerSignIn(activity, "naver", "9", callback)
    }

    fun logout() {
        SignInService.signOut("naver")
    }
}
