/*
 * Checks an email verification code with the server, using send type 3. On success it calls
 * showSuccess on the attached MailCodeView, and on failure it passes the error message to
 * showError. The listener is fetched and cast in each callback, so a null listener is skipped.
 */
package com.torrelia.login

import org.json.JSONObject

class MailCodePresenter(view: MailCodeView) : EmailCodeRequest(view) {
    
    fun sendMailCode(email: String, code:String) {
        val params = HashMap<String, Any>()
        params["email"] = email
        params["code"] = code
        params["sendType"] = 3
        HttpClient.post("/v1/user/ckMailCode", params, object : ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                handleResult(data as JSONObject)
            }

            override fun onFailed(error: ApiException2) {
                (this@MailCodePresenter.getListener() as MailCodeView?)?.showError(error.errorMessage)
            }

            fun handleResult(result: JSONObject) {
                (this@MailCodePresenter.getListener() as MailCodeView?)?.showSuccess()
            }

        })
    }

    interface MailCodeView : EmailCodeListener {
        fun showSuccess()
        fun showError(error: String)
    }
}
