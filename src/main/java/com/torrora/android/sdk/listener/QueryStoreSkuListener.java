/*
 * Same shape as the Play Billing query listeners, but the list holds OneStoreBilling.Product
 * entries.
 */
package com.torrora.android.sdk.listener;

import java.util.List;

import standin.OneStoreBilling;

/** The ONE store products found for a query; success false with the store's message otherwise. */
public interface QueryStoreSkuListener {
    void onResult(boolean success, String message, List<OneStoreBilling.Product> products);
}
