/*
 * One request, one outcome: a success goes to onSuccess, and a failure passes the server's error
 * code and message to onTrashAccountFail. A null reference drops the answer.
 */
package com.torrelia.login

import org.json.JSONObject

/** Sends the typed-and-confirmed account deletion to the server. */
class TrashAccountConfirmPresenter(view: PresenterView) :
    ReferenceHolder<TrashAccountConfirmPresenter.PresenterView>(view) {

    fun requestTrashAccount() {
        AccountApi.trash(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onTrashAccountFail(e.errorCode, e.errorMessage)
            }
        })
    }

    interface PresenterView {
        fun onSuccess()
        fun onTrashAccountFail(code: Int, msg: String)
    }
}
