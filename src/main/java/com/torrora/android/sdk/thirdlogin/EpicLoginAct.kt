/*
 * Runs an Epic sign-in and broadcasts its result as a LoginCallbackEvent, then closes at once.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.core.login.LoginCallbackEvent
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import standin.SignInService

class EpicLoginAct : BaseActivity() {
    companion object EpicLoginCompanion {
        /**
         * Shared by every launch, so each starter sets it just before starting the activity.
         */
        private var isAutoLogin = true

        fun startWithAutoLogin(activity: Activity) {
            isAutoLogin = true
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }

        fun start(activity: Activity) {
            isAutoLogin = false
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }

    /** Signs in with Epic and hands the answer to the screen below as a LoginCallbackEvent. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        EventBus.getDefault().post(LoginCallbackEvent(SignInService.signIn(this, "epic")))
        // Finishing right after posting means the screen is never left open, whatever the result.
        finish()
    }
}
