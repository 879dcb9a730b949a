/*
 * Activity with no layout that reads the current order from PayManager and starts a store purchase
 * for its goodsId, tagged with productOrderId. It maps the result code to the game's pay callback
 * and then closes.
 */
package com.torrora.android.sdk.pay.onestore.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrelia.login.OrderManager
import com.torrelia.login.PayManager
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import standin.OneStoreBilling

/**
 * The ONE store pay screen: buys the current order's product. A paid purchase is told to the game
 * and waits in OrderManager until the game finishes the order, which consumes it.
 */
class Pay129Activity : BaseActivity() {

    companion object {
        private const val TAG = "GSPay129Activity"

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, Pay129Activity::class.java))
        }
    }

    private val billing = OneStoreBilling()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val order = PayManager.getInstance().orderInfo
        // Fetched once before the purchase starts, so the result lambda reports to the callback
        // that was current when the screen was created.
        val callback = SDKImpl.getInstance().requirePayCallback()
        billing.purchase(this, order.goodsId, order.productOrderId) { code, message, purchase ->
            Log.d(TAG, "purchase ${order.goodsId}: $code $message")
            when (code) {
                OneStoreBilling.RESULT_OK -> {
                    // Stored ahead of onPaySuccess; the consume call is handed to OrderManager
                    // rather than run here.
                    OrderManager.keepPaid(order, purchase) { billing.consume(purchase) }
                    // Success passes the purchase token as the last argument, with an empty string
                    // before it.
                    callback.onPaySuccess(order.productOrderId, order.goodsId, "", purchase.purchaseToken)
                }
                OneStoreBilling.RESULT_USER_CANCELED -> callback.onPayCancel(order.productOrderId, order.goodsId, message)
                else -> callback.onPayFailed(order.productOrderId, order.goodsId, message)
            }
            // Every outcome, whether success, cancel or failure, closes the screen.
            finish()
        }
    }
}
