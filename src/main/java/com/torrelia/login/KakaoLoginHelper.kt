/*
 * Starts the shared provider sign-in with the provider key "kakao", and the answer comes back
 * through the callback.
 */
package com.torrelia.login

import android.content.Context

/** Kakao sign-in (open type "31"). */
object KakaoLoginHelper {
    fun login(context: Context, callback: ReportCallback?) {
        providerSignIn(context, "kakao", "31", callback)
    }
}
