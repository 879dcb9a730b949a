/*
 * Mutable order holder the pay screens read; its fields start empty or zero until the game sets
 * them.
 */
package com.torrora.android.sdk.bean

/** The game's order: its own order id, the product (store SKU), the price and its currency. */
class QGOrderInfo {
    var productOrderId: String = ""

    var goodsId: String = ""

    var amount: Double = 0.0

    var suggestCurrency: String = ""
}
