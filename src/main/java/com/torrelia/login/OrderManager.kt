/*
 * An in-memory registry of finish actions keyed by order id. keep stores an action, and
 * finishOrder removes it under the object's lock and then runs it outside the lock. Nothing is
 * persisted, so pending orders last only as long as the process.
 */
package com.torrelia.login

import com.torrora.android.sdk.bean.QGOrderInfo

/**
 * The paid orders the game has not yet delivered, each with the store call that finishes it (the
 * purchase's consumption). The game's "singleOrderFinish" event finishes one once its goods are given.
 */
object OrderManager {

    /**
     * Kept in insertion order. A second keep for the same id replaces the earlier action, so only
     * the latest one runs.
     */
    private val pending = LinkedHashMap<String, () -> Unit>()

    @Synchronized
    fun keep(orderId: String, finish: () -> Unit) {
        pending[orderId] = finish
    }

    /** A paid order that the game is told of: the purchase trackers hear of it with the store's purchase, then it is kept. */
    fun keepPaid(order: QGOrderInfo, purchase: Any?, finish: () -> Unit) {
        KochavaTracker.trackPurchase(order.productOrderId, "", order.goodsId, order.goodsId, order.amount, order.suggestCurrency, purchase)
        DataTowerTracker.reportPurchase(order.productOrderId, "", order.goodsId, order.goodsId, order.amount, order.suggestCurrency, purchase)
        keep(order.productOrderId, finish)
    }

    /** An order that is not pending (unknown, or finished before) is left alone. */
    fun finishOrder(orderId: String) {
        // Because the removal happens inside the lock, two finishOrder calls for one id run its
        // action at most once. The action itself runs unlocked, so it may call keep again.
        val finish = synchronized(this) { pending.remove(orderId) } ?: return
        finish()
    }
}
