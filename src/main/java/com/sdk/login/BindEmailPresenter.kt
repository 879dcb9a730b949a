/*
 * Two independent server calls for binding an email: sendCode mails the code, and bindEmail sends
 * the email, password and code. Each result goes to the held Callback, with the full ApiException2
 * on failure.
 */
package com.sdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/**
 * Binds an email and password to the signed-in player through the server; the mail code comes
 * from sendCode. Results reach the screen through Callback while it is held.
 */
class BindEmailPresenter(view: Callback) : ReferenceHolder<BindEmailPresenter.Callback>(view) {

    fun sendCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onSendCodeSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onSendCodeFailed(e)
            }
        })
    }

    fun bindEmail(email: String, code: String, password: String) {
        // AccountApi takes the password before the code, the reverse of this method's parameter
        // order, so keep the two in step when editing either.
        AccountApi.bindEmail(email, password, code, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onBindSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onBindFailed(e)
            }
        })
    }

    interface Callback {
        fun onSendCodeSuccess()
        fun onSendCodeFailed(error: ApiException2)
        fun onBindSuccess()
        fun onBindFailed(error: ApiException2)
    }
}
