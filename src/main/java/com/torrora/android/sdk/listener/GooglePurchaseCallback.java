/*
 * Reports one Play Billing purchase: product, message, success flag and the Purchase.
 */
package com.torrora.android.sdk.listener;

import com.android.billingclient.api.Purchase;

public interface GooglePurchaseCallback {
    void onResult(String productId, String message, boolean success, Purchase purchase);
}
