/*
 * Stateless wrapper: login hands the activity and callback to providerSignIn under "google", and
 * logout signs that provider out through SignInService.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import standin.SignInService

/** Google sign-in (open type "8"). */
object GoogleLoginHelper {
    fun login(activity: Activity, callback: ReportCallback?) {
        providerSignIn(activity, "google", "8", callback)
    }

    /** The sign-in answers directly, so no result comes back through the activity. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun logout() {
        SignInService.signOut("google")
    }
}
