/*
 * Three calls on AccountApi, each mapped to the held View. autoLogin and login both end in
 * onLoginSuccess, but their failures go to separate methods, so the screen can tell a failed
 * saved-token login from a failed code login. Both logins pass through AccountApi's login
 * wrapping, so the session already holds the player when onLoginSuccess runs.
 */
package com.sdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/**
 * The email-code login screen's server side: the saved-token login, the mailed code and the login
 * with it. Answers reach the view on the main thread.
 */
class EmailCodeLoginPresenter(view: View) : ReferenceHolder<EmailCodeLoginPresenter.View>(view) {

    interface View {
        fun onAutoLoginFailed(msg: String)
        fun onSendCodeFailed(email: String, sendType: Int, error: String)
        fun onSendCodeSuccess(email: String, sendType: Int)
        fun onLoginSuccess()
        fun onLoginFailed(msg: String)
    }

    fun autoLogin(token: String) {
        AccountApi.tokenLogin(token, object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                reference?.onLoginSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onAutoLoginFailed(e.errorMessage)
            }
        })
    }

    fun sendCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The email and send type are echoed back so the screen knows which request an
                // answer belongs to.
                reference?.onSendCodeSuccess(email, type)
            }

            override fun onFailed(e: ApiException2) {
                reference?.onSendCodeFailed(email, type, e.errorMessage)
            }
        })
    }

    fun login(email: String, code: String) {
        AccountApi.emailCodeLogin(email, code, object : ResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                reference?.onLoginSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onLoginFailed(e.errorMessage)
            }
        })
    }
}
