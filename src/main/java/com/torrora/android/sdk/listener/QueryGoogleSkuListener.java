/*
 * Uses the older Play Billing SkuDetails type; QueryGoogleSkuV5Listener carries ProductDetails for
 * the same kind of query.
 */
package com.torrora.android.sdk.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** The Google Play products found for a SKU query; success false with the store's message otherwise. */
public interface QueryGoogleSkuListener {
    void onResult(boolean success, String message, List<SkuDetails> skuDetails);
}
