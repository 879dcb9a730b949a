/*
 * Shows the given hint in a titled dialog; nothing is shown once the activity is finishing, so no
 * dialog opens on a closing window.
 */
package com.sdk.login

import android.app.Activity
import com.torrelia.login.DialogUtil
import com.torrora.android.sdk.R

/**
 * Shows the host's hint (HWLoginActivity.loginFailHint) after a failed account login.
 */
object LoginFailHintHelper {

    fun show(activity: Activity, hint: String) {
        if (activity.isFinishing) return
        DialogUtil.showDialog(activity, activity.getString(R.string.gs_login_fail_hint_title), hint, null)
    }
}
