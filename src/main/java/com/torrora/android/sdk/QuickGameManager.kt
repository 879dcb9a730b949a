/*
 * A singleton whose methods only forward: init goes to SDKImpl, and enterUserCenter goes to
 * DefaultLoginCallback. The nested interfaces are the callback shapes the game implements. SDKImpl
 * stores the SDKCallback in CallbackRegistry and calls it for init, login and logout.
 */
package com.torrora.android.sdk

import android.app.Activity
import com.torrelia.login.DefaultLoginCallback
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The SDK's public face for the game: the start, the user center, and the callbacks the game
 * hands in.
 */
class QuickGameManager private constructor() {

    /** Starts the SDK against its server; the game hears onInitFinished. */
    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        // Must run before anything that needs SDKImpl's context or config, because both throw
        // until init has stored them.
        SDKImpl.getInstance().init(activity, productCode, callback)
    }

    fun enterUserCenter(activity: Activity?) {
        DefaultLoginCallback.openUserCenter(activity)
    }

    interface SDKCallback {
        fun onInitFinished(success: Boolean, error: String)

        /** data is the player when holder.stateCode is 1 (logged in), else null. */
        fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?)

        fun onLogout()

        fun onGooglePlaySub(text: String?, detail: String?, flag: Boolean, extraFlag: Boolean)
    }

    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, goodsId: String?, extraInfo: String?, payInfo: String?)

        fun onPayFailed(orderId: String?, goodsId: String?, extraInfo: String?)

        fun onPayCancel(orderId: String?, goodsId: String?, extraInfo: String?)
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can implement it.
     */
    fun interface CustomerServiceCallback {
        fun onCustomerServiceClicked()
    }

    open class QGUserBindCallback

    companion object {
        /**
         * Created eagerly when the companion loads, so getInstance never returns null.
         */
        private val instance = QuickGameManager()

        @JvmStatic
        fun getInstance(): QuickGameManager = instance
    }
}
