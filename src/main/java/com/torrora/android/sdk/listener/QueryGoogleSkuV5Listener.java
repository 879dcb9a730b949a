/*
 * ProductDetails counterpart of QueryGoogleSkuListener; a single result call carries the flag, the
 * message and the list together.
 */
package com.torrora.android.sdk.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The Google Play products (Billing v5+ details) found for a query; success false otherwise. */
public interface QueryGoogleSkuV5Listener {
    void onResult(boolean success, String message, List<ProductDetails> productDetails);
}
