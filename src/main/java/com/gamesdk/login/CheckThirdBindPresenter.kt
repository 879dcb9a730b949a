/*
 * Turns the server's bind check into one of three callbacks on the held screen; the safe calls
 * drop answers that arrive after the reference is gone.
 */
package com.gamesdk.login

import com.torrelia.login.AccountApi
import com.torrelia.login.ApiException2
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/** Asks the server whether a provider account is bound to any player. */
class CheckThirdBindPresenter(callback: Callback) : ReferenceHolder<CheckThirdBindPresenter.Callback>(callback) {

    interface Callback {
        fun onBound()
        fun onNotBound()
        fun onError(code: Int, error: String)
    }

    fun checkBind(uid: String, openType: String) {
        AccountApi.checkThirdBind(openType, uid, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Only data.bound equal to true counts as bound; a missing data object, a missing
                // field or false all end in onNotBound.
                if (result.optJSONObject("data")?.optBoolean("bound") == true) {
                    reference?.onBound()
                } else {
                    reference?.onNotBound()
                }
            }

            override fun onFailed(e: ApiException2) {
                reference?.onError(e.errorCode, e.errorMessage)
            }
        })
    }
}
