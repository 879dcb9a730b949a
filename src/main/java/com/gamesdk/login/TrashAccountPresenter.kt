/*
 * Sends the account-deletion request and reports success, or the server's error code and message,
 * to the held view; the class shows nothing itself.
 */
package com.gamesdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/** Account deletion without the confirmation screens (TrashAccountActivity.startWithoutUi). */
class TrashAccountPresenter(view: PresenterView) : ReferenceHolder<TrashAccountPresenter.PresenterView>(view) {

    /**
     * Calling this sends the deletion right away, so any confirming has to happen before the call.
     */
    fun requestTrash() {
        AccountApi.trash(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onTrashSuccess()
            }

            override fun onFailed(e: ApiException2) {
                reference?.onTrashFail(e.errorCode, e.errorMessage)
            }
        })
    }

    interface PresenterView {
        fun onTrashSuccess()
        fun onTrashFail(errorCode: Int, errorMsg: String)
    }
}
