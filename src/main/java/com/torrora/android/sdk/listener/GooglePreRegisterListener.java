/*
 * Empty interface with no methods; implementing it adds no obligations.
 */
package com.torrora.android.sdk.listener;

public interface GooglePreRegisterListener {
}
