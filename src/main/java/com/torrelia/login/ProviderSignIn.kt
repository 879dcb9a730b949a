/*
 * Shared by the provider helpers: providerSignIn asks SignInService for a result, and reportSignIn
 * maps that result onto the one matching ReportCallback method.
 */
package com.torrelia.login

import android.content.Context
import standin.SignInService

/**
 * Signs in with the provider's sign-in service and answers through the callback: a success with the
 * account id, name, token, app token and the open type; onLoginCancel(openType) on a cancel; a
 * failure with the message.
 */
internal fun providerSignIn(context: Context, provider: String, openType: String, callback: ReportCallback?) {
    reportSignIn(SignInService.signIn(context, provider), openType, callback)
}

internal fun reportSignIn(result: SignInService.Result, openType: String, callback: ReportCallback?) {
    // The order matters: a cancel wins even when an error is also set, and success is reached only
    // with neither. A null callback drops the result.
    when {
        result.cancelled -> callback?.onLoginCancel(openType)
        result.error != null -> callback?.onLoginFailure(openType, result.error)
        else -> callback?.onLoginSuccess(result.accountId, result.name, result.token, result.appToken, openType)
    }
}
