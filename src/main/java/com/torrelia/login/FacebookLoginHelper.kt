/*
 * Keeps the callback given to init and passes it to providerSignIn on login. A login before init
 * signs in with a null callback, and a null activity does nothing.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import standin.SignInService

/** Facebook sign-in (open type "6"). */
class FacebookLoginHelper {
    private var callback: ReportCallback? = null

    fun init(callback: ReportCallback?) {
        this.callback = callback
    }

    fun login(activity: Activity?) {
        activity ?: return
        providerSignIn(activity, "facebook", "6", callback)
    }

    /** The sign-in answers directly, so no result comes back through the activity. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        SignInService.signOut("facebook")
    }
}
