/*
 * Asks the server for the payment options of the current order and stores what comes back on the
 * shared PayManager before telling the view. getPayment reads the order and role from PayManager,
 * posts them to paymentPath, and copies fields of the reply's "data" object into PayManager. The
 * view gets the whole reply or the error message.
 */
package com.torrora.android.sdk.pay.start.presenter

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.http.bean.PayType
import com.torrelia.login.ApiException2
import com.torrelia.login.HttpClient
import com.torrelia.login.PayManager
import com.torrelia.login.ReferenceHolder
import com.torrelia.login.ResultCallback
import org.json.JSONObject

/**
 * The view is passed to ReferenceHolder, and getReference() may return null, so the callbacks below
 * skip the view when it is null.
 */
class PayStartPresenter(view: PaymentView) : ReferenceHolder<PayStartPresenter.PaymentView>(view) {
    private val paymentPath = "/v1/auth/jianchaLayLx"

    fun getPayment() {
        val order = PayManager.getInstance().orderInfo
        val roleInfo = PayManager.getInstance().roleInfo

        // Every value comes from PayManager's current order and role, so both must be set before
        // getPayment is called.
        val reqMap: MutableMap<String, String> =  HashMap<String, String>().apply {
            put("goodsId", order.goodsId)
            put("roleLevel", roleInfo.roleLevel)
            put("roleId", roleInfo.roleId)
            put("serverId", roleInfo.serverId)
            put("amount", "${order.amount}")
            put("currency", order.suggestCurrency)
        }

        HttpClient.post(paymentPath, reqMap, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // If "data" is absent, nothing in PayManager changes, but the view is still given
                // the reply below.
                result.optJSONObject("data")?.also {
                    Log.d("GSPayStartPresenter", "payment ret $it")
                    // Each key is copied only when present, so a reply without it keeps the value
                    // from an earlier call.
                    if (it.has("othpy_type")) {
                        PayManager.getInstance().otherPayType = it.optString("othpy_type")
                    }
                    if (it.has("firstPy")) {
                        // "firstPy" holds a JSON array as a string. The TypeToken keeps the
                        // List<PayType> element type, which Gson would otherwise lose to erasure.
                        PayManager.getInstance().payTypes =
                            Gson().fromJson(it.optString("firstPy"),object : TypeToken<List<PayType>>() {}.type)

                    }
                    if (it.has("apiUrlH5")){
                        PayManager.getInstance().payPageUrl = it.optString("apiUrlH5")
                        Log.d("GSPayStartPresenter","apiUrlH5=${PayManager.getInstance().payPageUrl}")
                    }
                }

                // The view gets the full reply, not just "data", after PayManager is updated.
                getReference()?.onPaymentResult(result)
            }

            override fun onFailed(error: ApiException2) {
                getReference()?.onPaymentError(error.errorMessage)
            }

        })
    }

    companion object PayStartCompanion

    interface PaymentView {
        fun onPaymentResult(result: JSONObject)
        fun onPaymentError(error: String)
    }
}
