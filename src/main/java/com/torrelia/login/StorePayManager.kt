/*
 * Asks the store billing client for product details and reports back with a success flag derived
 * from the result code.
 */
package com.torrelia.login

import android.app.Activity
import com.torrora.android.sdk.listener.QueryStoreSkuListener
import standin.OneStoreBilling

/** ONE store product queries through the store's billing client. */
object StorePayManager {

    fun queryStoreSku(activity: Activity, productIds: List<String>, listener: QueryStoreSkuListener) {
        // Success is true only when the code equals RESULT_OK. The message and the products pass
        // through as given.
        OneStoreBilling().queryProducts(productIds) { code, message, products ->
            listener.onResult(code == OneStoreBilling.RESULT_OK, message, products)
        }
    }
}
