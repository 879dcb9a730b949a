/*
 * Builds on EmailCodeRequest and adds the final change call, whose results go to the view held in
 * reference, cast to EmailBindView.
 */
package com.torrelia.login

import org.json.JSONObject

/**
 * Step 2 of changing the bound email: mails a code to the new address, then moves the account to
 * it with that code.
 */
class EmailBindPresenter(view: EmailBindView) : EmailCodeRequest(view) {

    /** email and code are the old address and its code from step 1; the server checks both pairs. */
    fun changeEmail(email: String, code: String, newEmail: String, newCode: String) {
        AccountApi.changeEmail(email, code, newEmail, newCode, object : ResultCallback<JSONObject> {
            // When reference is null, the cast to a nullable type yields null and the update is
            // skipped; the failure branch behaves the same way.
            override fun onSuccess(result: JSONObject) {
                (reference as EmailBindView?)?.onBindSuccess()
            }

            override fun onFailed(e: ApiException2) {
                (reference as EmailBindView?)?.showError(e.errorMessage)
            }
        })
    }
}

interface EmailBindView : EmailCodeRequest.EmailCodeListener {
    fun onBindSuccess()
    fun showError(error: String)
}
