package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

class EpicLoginAct : BaseActivity() {
    companion object EpicLoginCompanion {
        /**
         * The flag lives in the companion, so every instance shares it. The most recent start call
         * decides what any instance reads.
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
}
