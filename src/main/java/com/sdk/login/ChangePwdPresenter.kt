/*
 * Forwards one password change to the server and its outcome to the held Callback; nothing is
 * checked on the device.
 */
package com.sdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/** Changes the signed-in player's password; the server checks the old one. */
class ChangePwdPresenter(view: Callback) : ReferenceHolder<ChangePwdPresenter.Callback>(view) {

    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onChangeSuccess()
            }

            override fun onFailed(e: ApiException2) {
                // Only the message reaches the screen; the error code is dropped.
                reference?.onChangeFailed(e.errorMessage)
            }
        })
    }

    interface Callback {
        fun onChangeSuccess()
        fun onChangeFailed(msg: String)
    }
}
