/*
 * Each call makes one AccountApi request and reports the answer to the view held by
 * ReferenceHolder. On success it echoes the open type back, so the view knows which provider
 * changed. If the reference is null when the answer arrives, the result is dropped.
 */
package com.torrelia.login

import org.json.JSONObject

/** Binds and unbinds a provider account of the signed-in player through the server. */
class ThirdLoginPresenter(view: BindView) : ReferenceHolder<ThirdLoginPresenter.BindView>(view) {

    interface BindView {
        fun onBindSuccess(type: String)
        fun onUnbindSuccess(type: String)
        fun onBindError(error: ApiException2)
        fun onLoadError(error: ApiException2)
    }

    fun bind(uid: String, userName: String, openType: String, accessToken: String, appToken: String) {
        // Bind failures come back through onBindError, while unbind failures use onLoadError.
        AccountApi.bindThird(openType, uid, accessToken, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onBindSuccess(openType)
            }

            override fun onFailed(e: ApiException2) {
                reference?.onBindError(e)
            }
        })
    }

    /** Unbind errors go to onLoadError. */
    fun unbind(uid: String, openType: String) {
        AccountApi.unbindThird(openType, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                reference?.onUnbindSuccess(openType)
            }

            override fun onFailed(e: ApiException2) {
                reference?.onLoadError(e)
            }
        })
    }
}
