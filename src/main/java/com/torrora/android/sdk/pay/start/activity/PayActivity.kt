/*
 * Activity that loads a query-built pay page URL into a WebView. On close or back it notifies
 * PayManager's close callback, registers OrderResultReceiver on EventBus and starts
 * CheckOrderStatusService with the order number. The service's NamedResult events come back
 * through OrderResultReceiver, which turns them into success or cancel on the game's pay callback.
 */
package com.torrora.android.sdk.pay.start.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrelia.login.LoginSession
import com.torrelia.login.NamedResult
import com.torrelia.login.PayManager
import com.torrelia.login.PayWebChromeClient
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.pay.start.helper.CheckOrderStatusService
import com.torrora.android.sdk.pay.start.helper.ChildWebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

/**
 * The web pay screen: the server's H5 pay page (PayManager.payPageUrl) for the current order, with
 * childWebView taking the page's pop-up windows. Closing it starts the order check, whose result
 * reaches the game's pay callback.
 */
class PayActivity : BaseActivity() {

    companion object {
        private const val TAG = "GSPayActivity"

        @JvmStatic
        fun start(activity: Activity, payTypeParams: String) {
            val intent = Intent(activity, PayActivity::class.java)
            // Read back in onCreate and sent as the payType query value; a missing extra becomes
            // an empty string.
            intent.putExtra("pay_type", payTypeParams)
            activity.startActivity(intent)
        }
    }

    var childWebView: ChildWebView? = null
    /**
     * Captured in onCreate so close reports and checks the order this screen opened.
     */
    private var orderNo = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payManager = PayManager.getInstance()
        val order = payManager.orderInfo
        orderNo = order.productOrderId
        // Without a page URL the game gets onPayFailed at once, and the screen ends before any
        // layout is set.
        if (payManager.payPageUrl.isNullOrEmpty()) {
            SDKImpl.getInstance().requirePayCallback().onPayFailed(orderNo, order.goodsId, "no pay page")
            finish()
            return
        }
        setContentView(R.layout.qg_activity_pay)
        childWebView = findViewById(R.id.child_web_view)
        findViewById<WebView>(R.id.web_view)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            // With multiple windows on, window.open from the page goes to the chrome client's
            // onCreateWindow instead of replacing this page.
            settings.setSupportMultipleWindows(true)
            webViewClient = WebViewClient()
            webChromeClient = PayWebChromeClient(this@PayActivity)
            loadUrl(payUrl(payManager, intent.getStringExtra("pay_type") ?: ""))
        }
        findViewById<View>(R.id.ib_close)?.setOnClickListener { close() }
    }

    /** The pay page with the order, the role, the player and the chosen pay type in its query. */
    private fun payUrl(payManager: PayManager, payType: String): String {
        val order = payManager.orderInfo
        val role = payManager.roleInfo
        // linkedMapOf keeps this order in the query. Values are form-encoded in UTF-8, so a space
        // becomes "+", and amount prints as a Kotlin Double, e.g. 4.99 as "4.99" and 5 as "5.0".
        val query = linkedMapOf(
            "orderNo" to order.productOrderId,
            "goodsId" to order.goodsId,
            "amount" to "${order.amount}",
            "currency" to order.suggestCurrency,
            "roleId" to role.roleId,
            "serverId" to role.serverId,
            "uid" to (LoginSession.userData?.uid ?: ""),
            "token" to (LoginSession.userData?.token ?: ""),
            "productCode" to LoginSession.productCode,
            "payType" to payType
        ).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        // Joins with "&" when the page URL already has a query and with "?" otherwise, e.g.
        // "pay?lang=en" becomes "pay?lang=en&orderNo=...".
        val url = payManager.payPageUrl + (if (payManager.payPageUrl.contains("?")) "&" else "?") + query
        Log.d(TAG, "pay page $url")
        return url
    }

    override fun onBackPressed() {
        close()
    }

    private fun close() {
        PayManager.getInstance().closeCallback?.onClose(orderNo)
        // Registered before the service starts, so its first posted result already has a
        // subscriber.
        OrderResultReceiver.watch()
        startService(Intent(this, CheckOrderStatusService::class.java).putExtra("order_number", orderNo))
        finish()
    }

    /** Turns the order check's events into the game's pay callback; once watching it stays on the bus. */
    object OrderResultReceiver {
        fun watch() {
            // EventBus throws when an object registers twice, so repeated closes register only
            // once.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onOrderChecked(result: NamedResult) {
            val order = PayManager.getInstance().orderInfo
            // goodsId is filled only when the result's data matches the current order number; for
            // any other order it is empty.
            val goodsId = if (order != null && order.productOrderId == result.data) order.goodsId else ""
            val callback = SDKImpl.getInstance().requirePayCallback()
            // Other event names are ignored, and results arrive on the main thread because of
            // ThreadMode.MAIN.
            when (result.name) {
                "action.check_pay_success" -> callback.onPaySuccess(result.data, goodsId, "", "")
                "action.check_pay_cancel" -> callback.onPayCancel(result.data, goodsId, "order not paid")
            }
        }
    }
}
