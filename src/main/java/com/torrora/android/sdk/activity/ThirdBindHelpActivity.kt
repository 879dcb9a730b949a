/*
 * A relay activity: onCreate launches the bind or unbind screen for the requested open type.
 * onActivityResult then copies whatever result comes back onto itself and finishes, so the opener
 * receives that result unchanged.
 */
package com.torrora.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.user.activity.ThirdBindActivity
import com.torrora.android.sdk.user.activity.ThirdUnBindActivity

/**
 * Started by LoginManager.openThirdBindHelp: "type" bind or unbind runs ThirdBindActivity or
 * ThirdUnBindActivity for "openType" (they report to the bind and unbind listeners), then hands
 * their result back to the opener (request 507).
 */
class ThirdBindHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // After a recreation the child screen has already been launched, so it is not started a
        // second time.
        if (savedInstanceState != null) return
        val openType = intent.getStringExtra("openType") ?: ""
        // Any type other than "unbind", including a missing extra, runs the bind screen.
        if ("unbind" == intent.getStringExtra("type")) {
            ThirdUnBindActivity.launch(this, openType, true)
        } else {
            ThirdBindActivity.launch(this, openType, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any result arriving here is passed on and closes the
        // relay.
        setResult(resultCode, data)
        finish()
    }
}
