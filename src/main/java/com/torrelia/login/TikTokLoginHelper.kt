/*
 * A helper activity: login launches it for a result, and onCreate runs the sign-in at once and
 * ends with the outcome. The caller's onActivityResult then sees that outcome under request code
 * 1024. The finishWith helpers come from BaseActivity.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import standin.SignInService

/**
 * TikTok sign-in (open type "27"). The result goes to the caller's onActivityResult with request
 * code 1024: the access token and code verifier as extras, a cancel, or a failure with "error".
 */
class TikTokLoginHelper : BaseActivity() {
    companion object {
        fun login(activity: Activity) {
            activity.startActivityForResult(Intent(activity, TikTokLoginHelper::class.java), 1024)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // The sign-in runs inside onCreate, and every branch ends through one of BaseActivity's
        // finishWith helpers.
        val result = SignInService.signIn(this, "tiktok")
        when {
            result.cancelled -> finishWithCancel()
            result.error != null -> finishWithFail(result.error)
            else -> finishWithOK(Intent().apply {
                putExtra("Access_Token", result.token)
                // The sign-in's appToken travels as the "Code_Verifier" extra.
                putExtra("Code_Verifier", result.appToken)
            })
        }
    }
}
