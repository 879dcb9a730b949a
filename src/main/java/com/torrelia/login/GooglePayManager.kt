/*
 * Routes every Play Billing call through connect, which lazily builds one shared BillingClient,
 * registers this object as its purchase listener, and runs the work at once or after setup
 * finishes. A purchase goes through a product query, launchBillingFlow, onPurchasesUpdated and
 * then deliver. It ends in end, either directly or through endPurchase, which clears currentOrder
 * and runs the onEnd hook once. Results are reposted through mainHandler, so the game and
 * OrderManager hear them on the main thread whatever thread the billing library uses. onStart
 * delivers again any purchases that are paid but not yet acknowledged.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener

/**
 * Google Play purchases and product queries through the Play Billing client. A paid purchase is
 * told to the game and waits in OrderManager until the game finishes the order (then it is consumed).
 * Results reach the game on the main thread.
 */
object GooglePayManager : PurchasesUpdatedListener {
    private const val TAG = "GSGooglePayManager"

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built on first connect and reused afterwards. Because its listener is this object, every
     * purchase update lands in onPurchasesUpdated, including updates for purchases not started
     * here.
     */
    private var client: BillingClient? = null

    /** The order being bought and what to do when its purchase ends. */
    private var currentOrder: QGOrderInfo? = null
    /**
     * Only one purchase is tracked: calling purchase again before the first ends replaces both the
     * order and the hook.
     */
    private var onPurchaseEnd: (() -> Unit)? = null

    /** Connects to Play early, so that queries and purchases find the client ready. */
    fun init(ctx: Context) {
        // Both callbacks are empty, so the only effect is to build and connect the client ahead of
        // time.
        connect(ctx, {}) {}
    }

    fun querySku(skus: List<String>, listener: QueryGoogleSkuListener) {
        // A setup failure reports false with the billing message and an empty list, the same shape
        // as a failed query.
        connect(SDKImpl.getInstance().getContext(), { listener.onResult(false, text(it), emptyList()) }) { c ->
            val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build()
            c.querySkuDetailsAsync(params) { result, list ->
                mainHandler.post { listener.onResult(result.responseCode == BillingResponseCode.OK, text(result), list ?: emptyList()) }
            }
        }
    }

    fun querySkuV5(productIds: List<String>, listener: QueryGoogleSkuV5Listener) {
        connect(SDKImpl.getInstance().getContext(), { listener.onResult(false, text(it), emptyList()) }) { c ->
            c.queryProductDetailsAsync(productParams(productIds)) { result, list ->
                mainHandler.post { listener.onResult(result.responseCode == BillingResponseCode.OK, text(result), list) }
            }
        }
    }

    /** The host activity started: purchases paid but not yet finished are told to the game again. */
    fun onStart(activity: Activity) {
        connect(activity, {}) { c ->
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            c.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode == BillingResponseCode.OK) {
                    // Only purchased, unacknowledged items are delivered again. Pending ones wait
                    // for a later update, and a failed query is dropped until the next onStart.
                    mainHandler.post { purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }.forEach { deliver(it) } }
                }
            }
        }
    }

    /** Buys the order's product (goodsId); the game hears success, cancel or failure, then onEnd runs. */
    fun purchase(activity: Activity, order: QGOrderInfo, onEnd: () -> Unit) {
        // The order and hook are set before connecting, so a setup failure routed to endPurchase
        // already finds an order to report.
        currentOrder = order
        onPurchaseEnd = onEnd
        connect(activity, { endPurchase(false, text(it)) }) { c ->
            c.queryProductDetailsAsync(productParams(listOf(order.goodsId))) { result, list ->
                mainHandler.post {
                    val details = list.firstOrNull()
                    if (result.responseCode != BillingResponseCode.OK || details == null) {
                        // A missing product wins the message: for goodsId "gem_100" with an OK
                        // response and an empty list, the game hears onPayFailed with "product not
                        // found: gem_100".
                        endPurchase(false, if (details == null) "product not found: ${order.goodsId}" else text(result))
                        return@post
                    }
                    // productOrderId is attached to the flow as its profile id. deliver reads it
                    // back from accountIdentifiers to match the purchase to currentOrder and to
                    // name the order for the game.
                    val flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                        .setObfuscatedProfileId(order.productOrderId)
                        .build()
                    val launched = c.launchBillingFlow(activity, flow)
                    // A flow that fails to launch ends the purchase now; a launched flow ends
                    // later in onPurchasesUpdated.
                    if (launched.responseCode != BillingResponseCode.OK) endPurchase(false, text(launched))
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        mainHandler.post {
            when (result.responseCode) {
                BillingResponseCode.OK -> {
                    // Pending purchases are not delivered here, but end still runs, clearing
                    // currentOrder and firing the hook.
                    purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { deliver(it) }
                    end()
                }
                // Only a user cancel goes to onPayCancel; every other code, ITEM_ALREADY_OWNED
                // included, goes to onPayFailed.
                BillingResponseCode.USER_CANCELED -> endPurchase(true, text(result))
                else -> endPurchase(false, text(result))
            }
        }
    }

    /** Tells the game about a paid purchase and keeps it until the game finishes its order. */
    private fun deliver(purchase: Purchase) {
        // Prefers the id set at launch, then falls back to Play's own order id, and to "" when
        // both are missing.
        val orderId = purchase.accountIdentifiers?.obfuscatedProfileId ?: purchase.orderId ?: ""
        val productId = purchase.products.firstOrNull() ?: ""
        // Consuming is deferred: OrderManager gets this closure and runs it when the game finishes
        // the order, which lets the product be bought again.
        val consume: () -> Unit = {
            client?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { r, _ ->
                Log.d(TAG, "consume $orderId: ${r.responseCode}")
            }
        }
        // A purchase told again at the host's start has no order at hand.
        val order = currentOrder?.takeIf { it.productOrderId == orderId }
        // With a matching current order, OrderManager keeps the full order and purchase; otherwise
        // it keeps only the id and the consume step.
        if (order != null) OrderManager.keepPaid(order, purchase, consume) else OrderManager.keep(orderId, consume)
        CallbackRegistry.getPurchaseCallback().onResult(productId, "", true, purchase)
        SDKImpl.getInstance().requirePayCallback().onPaySuccess(orderId, productId, "", purchase.purchaseToken)
    }

    private fun endPurchase(cancelled: Boolean, message: String) {
        // With no order in flight there is nothing to report, and the hook is not run.
        val order = currentOrder ?: return
        Log.w(TAG, "purchase of ${order.goodsId} ended unpaid: $message")
        val callback = SDKImpl.getInstance().requirePayCallback()
        if (cancelled) {
            callback.onPayCancel(order.productOrderId, order.goodsId, message)
        } else {
            callback.onPayFailed(order.productOrderId, order.goodsId, message)
        }
        end()
    }

    private fun end() {
        currentOrder = null
        onPurchaseEnd?.invoke()
        onPurchaseEnd = null
    }

    /** Runs onReady with a connected client, or onError (on the main thread) when Play can't be reached. */
    private fun connect(ctx: Context, onError: (BillingResult) -> Unit, onReady: (BillingClient) -> Unit) {
        // Built on the application context rather than the caller's, since the client outlives any
        // one activity.
        val c = client ?: BillingClient.newBuilder(ctx.applicationContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
            .also { client = it }
        // A ready client runs onReady at once on the caller's thread. Otherwise onReady runs on
        // the setup callback's thread, while onError is always posted to the main thread.
        if (c.isReady) {
            onReady(c)
            return
        }
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) {
                    onReady(c)
                } else {
                    Log.w(TAG, "billing unavailable: ${text(result)}")
                    mainHandler.post { onError(result) }
                }
            }

            // A disconnect is only logged. The client is kept, and the next connect call on a
            // client that is not ready starts setup again.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected")
            }
        })
    }

    private fun productParams(productIds: List<String>): QueryProductDetailsParams =
        QueryProductDetailsParams.newBuilder().setProductList(productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.INAPP).build()
        }).build()

    /**
     * When Play gives no debug message, this falls back to the numeric code, for example "billing
     * response 6".
     */
    private fun text(result: BillingResult): String =
        result.debugMessage.ifEmpty { "billing response ${result.responseCode}" }
}
