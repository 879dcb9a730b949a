/*
 * Asks AccountApi to send a verification code to an email address and passes the outcome to the
 * EmailCodeListener held by ReferenceHolder, returning the same email and type so the listener can
 * tell requests apart.
 */
package com.torrelia.login

import org.json.JSONObject

abstract class EmailCodeRequest(view: EmailCodeListener) :
    ReferenceHolder<EmailCodeRequest.EmailCodeListener>(view) {

    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // When getListener() returns null, both success and failure are dropped without
                // notice.
                getListener()?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiException2) {
                getListener()?.onCodeFailed(email, type, error.errorMessage)
            }
        })
    }

    interface EmailCodeListener {
        fun onCodeSent(email: String, type: Int)
        fun onCodeFailed(email: String, type: Int, message: String)
    }

    companion object {
        /**
         * The listener the constructor took, or null after clear().
         */
        fun EmailCodeRequest.getListener(): EmailCodeListener? {
            return getReference()
        }
    }
}
