/*
 * A screen that exists to run a Google Play purchase for the order PayManager holds when it is
 * created.
 */
package com.gamesdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrelia.login.GooglePayManager
import com.torrelia.login.PayManager
import com.torrora.android.sdk.base.BaseActivity

/** The Google Play pay screen: buys the current order's product and closes when the purchase ends. */
class GooglePlayPay : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GooglePlayPay::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lambda takes no outcome, so the screen finishes the same way however the purchase
        // ends.
        GooglePayManager.purchase(this, PayManager.getInstance().orderInfo) { finish() }
    }
}
