/*
 * Supplies the default LoginManager: every config and lifecycle hook is a no-op, so the only real
 * choice it makes is which login fragment to create.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

object DefaultLoginCallback : LoginManager {
    override fun onConfigLoaded(config: Map<*, *>) {
    }

    override fun createLoginHandler(): BaseWaitingFragment {
        // The useLoginFragment3 flag picks LoginFragment3; otherwise LoginFragment2 is used, as it
        // always is by createDefaultHandler.
        return if (AppConfig.instance.useLoginFragment3) LoginFragment3() else LoginFragment2()
    }

    override fun createDefaultHandler(): BaseWaitingFragment {
        return LoginFragment2()
    }

    override fun onCreate(activity: BaseActivity) {
    }

    override fun onActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    override fun onActivityResume(activity: Activity) {
    }
}
