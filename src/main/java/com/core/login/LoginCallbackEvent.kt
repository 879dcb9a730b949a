/*
 * Carries one SignInService.Result as an event object; deliver hands that same result, with the
 * fixed open type, to reportSignIn, which chooses how the callback hears of it.
 */
package com.core.login

import com.torrelia.login.PlaceholderBase
import com.torrelia.login.ReportCallback
import com.torrelia.login.reportSignIn
import standin.SignInService

/**
 * Posted on EventBus by EpicLoginAct with its sign-in's answer; deliver hands it to a screen's
 * callback as a success, cancel or failure of open type "33".
 */
class LoginCallbackEvent(private val result: SignInService.Result) : PlaceholderBase() {
    fun deliver(callback: ReportCallback) {
        reportSignIn(result, "33", callback)
    }
}
