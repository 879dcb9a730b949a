/*
 * Keeps one optional SDK callback or listener per event kind in a process-wide object, so SDK code
 * can fetch a handler without null checks. Each slot is a private nullable var, written by its
 * setter and read by its getter. Most getters put a default in place of null, either a private
 * NoOp class or a lambda that forwards to an empty private method, so the event goes nowhere.
 * Three getters return the raw nullable value, and their callers must handle absence. Setters that
 * take a nullable argument can clear a slot back to its default; the others can only replace it.
 */
package com.torrelia.login

import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdBindListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.listener.UserBindListener
import com.torrora.android.sdk.listener.UserUnBindListener
import com.torrora.android.sdk.model.QGUserHolder

/**
 * Centralized registry for SDK callbacks and listeners.
 *
 * Each field is private; most getters return a no-op default when nothing is set.
 */
object CallbackRegistry {

// ── Core SDK Callbacks ──────────────────────────────────────────────────

    private var sdkCallback: QuickGameManager.SDKCallback? = null
    /**
     * Stays null until setPaymentCallback runs, and that setter takes a non-null argument, so once
     * set this slot cannot go back to the default.
     */
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null
    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null

// ── Google Play / Payment ───────────────────────────────────────────────

    private var purchaseCallback: GooglePurchaseCallback? = null
    /**
     * Has no default: getPreRegisterListener hands out this value as it is, null included.
     */
    private var preRegisterListener: GooglePreRegisterListener? = null

// ── Firebase ────────────────────────────────────────────────────────────

    private var firebaseCallback: HWFirebaseCallback? = null

// ── Login & Account ─────────────────────────────────────────────────────

    private var checkThirdLoginListener: CheckThirdLoginListener? = null
    /**
     * While null, getLoginTraceListener hands out a lambda whose events reach the empty
     * onLoginTrace.
     */
    private var loginTraceListener: LoginEventTraceListener? = null
    private var switchAccountListener: SwitchAccountListener? = null
    private var switchAccountTraceListener: SwitchAccountEventTraceListener? = null

// ── Third-Party Binding ─────────────────────────────────────────────────

    private var checkThirdBindListener: CheckThirdBindListener? = null
    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null
    private var userBindListener: UserBindListener? = null
    private var userUnBindListener: UserUnBindListener? = null
    private var bindFailedListener: BindFailedListener? = null

// ── Network ─────────────────────────────────────────────────────────────

    private var networkConnectListener: NetworkConnectListener? = null

// ── Public Getters (with defaults) ──────────────────────────────────────

    fun getSdkCallback(): QuickGameManager.SDKCallback =
        sdkCallback ?: NoOpSdkCallback()

    /**
     * A new NoOpPaymentCallback is built on each call while the slot is null, so two calls return
     * different objects.
     */
    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback =
        paymentCallback ?: NoOpPaymentCallback()

    /**
     * The default is a SAM lambda that calls onCustomerServiceOpened, which does nothing.
     */
    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback =
        customerServiceCallback ?: QuickGameManager.CustomerServiceCallback { onCustomerServiceOpened() }

    /**
     * The default passes all four purchase arguments to onPurchaseResult, which ignores them.
     */
    fun getPurchaseCallback(): GooglePurchaseCallback =
        purchaseCallback ?: GooglePurchaseCallback { productId, message, success, purchase -> onPurchaseResult(productId, message, success, purchase) }

    fun getFirebaseCallback(): HWFirebaseCallback =
        firebaseCallback ?: NoOpFirebaseCallback()

    /**
     * Returns null until setCheckThirdLoginListener has run, so callers must null-check the
     * result.
     */
    fun getCheckThirdLoginListener(): CheckThirdLoginListener? = checkThirdLoginListener

    fun getLoginTraceListener(): LoginEventTraceListener =
        loginTraceListener ?: LoginEventTraceListener { evt, msg -> onLoginTrace(evt, msg) }

    fun getSwitchAccountListener(): SwitchAccountListener =
        switchAccountListener ?: NoOpSwitchAccountListener()

    /**
     * The getter name drops "Account" while the field and setter keep it; it reads the same slot
     * that setSwitchAccountTraceListener writes.
     */
    fun getSwitchTraceListener(): SwitchAccountEventTraceListener =
        switchAccountTraceListener ?: SwitchAccountEventTraceListener { evt, msg -> onSwitchAccountTrace(evt, msg) }

    fun getCheckThirdBindListener(): CheckThirdBindListener =
        checkThirdBindListener ?: CheckThirdBindListener { code, message -> onThirdBindResult(code, message) }

    /**
     * When unset, this returns a newly built QuickGameManager.QGUserBindCallback instead of a NoOp
     * class from this object, so the default's behaviour is whatever that class does.
     */
    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback =
        userBindCallback ?: QuickGameManager.QGUserBindCallback()

    fun getUserBindListener(): UserBindListener =
        userBindListener ?: UserBindListener { code, message -> onUserBindResult(code, message) }

    fun getUserUnBindListener(): UserUnBindListener =
        userUnBindListener ?: UserUnBindListener { code, message -> onUnbindFinished(code, message) }

    fun getBindFailedListener(): BindFailedListener =
        bindFailedListener ?: BindFailedListener { code, message -> onBindFailedResult(code, message) }

    /**
     * Like getCheckThirdLoginListener, this has no default and may return null.
     */
    fun getNetworkConnectListener(): NetworkConnectListener? = networkConnectListener

    fun getPreRegisterListener(): GooglePreRegisterListener? = preRegisterListener

// ── Public Setters ──────────────────────────────────────────────────────

    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) {
        // Passing null puts the slot back to unset, so getSdkCallback again hands out a
        // NoOpSdkCallback.
        sdkCallback = callback
    }

    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) {
        paymentCallback = callback
    }

    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) {
        customerServiceCallback = callback
    }

    fun setPurchaseCallback(callback: GooglePurchaseCallback) {
        purchaseCallback = callback
    }

    fun setFirebaseCallback(callback: HWFirebaseCallback) {
        firebaseCallback = callback
    }

    fun setCheckThirdLoginListener(callback: CheckThirdLoginListener) {
        checkThirdLoginListener = callback
    }

    fun setLoginTraceListener(listener: LoginEventTraceListener) {
        loginTraceListener = listener
    }

    /**
     * Accepts null, which brings back the lambda default in getSwitchTraceListener.
     */
    fun setSwitchAccountTraceListener(listener: SwitchAccountEventTraceListener?) {
        switchAccountTraceListener = listener
    }

    fun setCheckThirdBindListener(listener: CheckThirdBindListener?) {
        checkThirdBindListener = listener
    }

    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) {
        userBindCallback = callback
    }

    /**
     * Passing null brings back the lambda that forwards to onUserBindResult.
     */
    fun setUserBindListener(listener: UserBindListener?) {
        userBindListener = listener
    }

    fun setUserUnBindListener(listener: UserUnBindListener?) {
        userUnBindListener = listener
    }

    fun setBindFailedListener(listener: BindFailedListener?) {
        bindFailedListener = listener
    }

    /**
     * Passing null makes getNetworkConnectListener return null again, since that getter has no
     * default.
     */
    fun setNetworkConnectListener(listener: NetworkConnectListener?) {
        networkConnectListener = listener
    }

    /**
     * The argument is non-null, so after this runs the pre-register slot can be replaced but not
     * cleared.
     */
    fun setPreRegisterListener(callback: GooglePreRegisterListener) {
        preRegisterListener = callback
    }

    fun setSwitchAccountListener(listener: SwitchAccountListener?) {
        switchAccountListener = listener
    }

    // ── Private Default Implementations ─────────────────────────────────────

    private fun onPurchaseResult(productId: String, message: String, success: Boolean, purchase: Purchase) {
    }

    /**
     * This and the empty methods after it receive events only through the default lambdas built by
     * the getters.
     */
    private fun onUnbindFinished(code: Int, message: String) {
    }

    private fun onBindFailedResult(code: Int, message: String) {
    }

    private fun onUserBindResult(code: Int, message: String) {
    }

    private fun onLoginTrace(evt: LoginEventTraceListener.LoginEvent?, msg: String?) {
    }

    private fun onSwitchAccountTrace(evt: SwitchAccountEventTraceListener.LoginEvent?, msg: String?) {
    }

    private fun onThirdBindResult(code: Int, message: String) {
    }

    private fun onCustomerServiceOpened() {
    }

// ── Default (no-op) implementations ─────────────────────────────────────────

    private class NoOpSdkCallback : QuickGameManager.SDKCallback {
        /**
         * Ignores all four SDK events; getSdkCallback uses it only while no callback is
         * registered.
         */
        override fun onInitFinished(success: Boolean, error: String) {}
        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) {}
        override fun onLogout() {}
        override fun onGooglePlaySub(text: String?, detail: String?, flag: Boolean, extraFlag: Boolean) {}
    }

    /**
     * Drops success, failure and cancel results alike, so an unregistered payment flow reports
     * nothing.
     */
    private class NoOpPaymentCallback : QuickGameManager.QGPaymentCallback {
        override fun onPaySuccess(orderId: String?, goodsId: String?, extraInfo: String?, payInfo: String?) {}
        override fun onPayFailed(orderId: String?, goodsId: String?, extraInfo: String?) {}
        override fun onPayCancel(orderId: String?, goodsId: String?, extraInfo: String?) {}
    }

    /**
     * Token and message events are dropped, including a new token passed to onNewToken.
     */
    private class NoOpFirebaseCallback : HWFirebaseCallback {
        override fun onNewToken(token: String?) {}
        override fun onGetToken(success: Boolean, token: String?) {}
        override fun onMessageReceived(remoteMessage: RemoteMessage?) {}
    }

    /**
     * Switch outcomes are discarded while no switch listener is set.
     */
    private class NoOpSwitchAccountListener : SwitchAccountListener {
        override fun onSwitchCancelled() {}
        override fun onSwitchSuccess(userData: QGUserData) {}
        override fun onSwitchFailure(code: Int, message: String) {}
    }
}
