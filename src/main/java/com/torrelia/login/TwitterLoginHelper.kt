/*
 * Keeps the callback given to init and uses it for every later login, so init must come before
 * login or the result reaches no one. logout signs out of the same provider key.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import standin.SignInService

/** X (Twitter) sign-in (open type "10"). */
class TwitterLoginHelper {
    private var callback: ReportCallback? = null

    fun init(activity: Activity, callback: ReportCallback?) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        // A null activity makes login a no-op, and no callback is made.
        activity ?: return
        providerSignIn(activity, "x", "10", callback)
    }

    /** The sign-in answers directly, so no result comes back through the activity. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        SignInService.signOut("x")
    }
}
