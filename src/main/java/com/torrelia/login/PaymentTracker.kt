/*
 * Provides purchase-tracking and init entry points whose bodies are empty, so every call returns
 * at once. None of the order, goods, price or extra details passed in are read or checked.
 */
package com.torrelia.login

object PaymentTracker {

    @Suppress("CanBeVal", "UNUSED_PARAMETER")
    fun trackPurchase(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        price: Double,
        currency: String,
    ) {
    }

    @Suppress("unused")
    fun init(context: Any) {
    }

    @Suppress("CanBeVal", "UNUSED_PARAMETER")
    fun trackPurchaseWithExtra(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        price: Double,
        currency: String,
        level: Any?,
        extendInfo: Map<*, *>,
    ) {
    }
}
