/*
 * Shows a chooser of payment methods, or skips it. onCreate shows a loading indicator, binds the
 * views with the root hidden, and asks the presenter for the payment setup. The presenter answers
 * through onPaymentResult or onPaymentError. A result either forwards straight to one payment
 * screen, or fills in the chooser from PayManager's otherPayType and payTypes and then makes it
 * visible. Every choice starts the next screen and finishes this one; a failure or a back press
 * reports to the SDK pay callback with the current order's productOrderId.
 */
package com.torrora.android.sdk.pay.start.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.onestore.activity.Pay129Activity
import com.torrora.android.sdk.pay.start.presenter.PayStartPresenter
import com.gamesdk.login.GooglePlayPay
import com.torrelia.login.PayManager
import com.torrelia.login.ToastHelper
import com.torrelia.login.WaitingDialog
import org.json.JSONObject

class PayStartActivity : MvpBaseActivity<PayStartPresenter>(), PayStartPresenter.PaymentView, WaitingDialog.WaitingDialogListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, PayStartActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun initViews() {
        rootLayout = findViewById(R.id.fl_root)
        googlePlayView = findViewById(R.id.tv_googlePlay)
        oneStoreView = findViewById(R.id.tv_oneStore)
        otherPaymentView = findViewById(R.id.tv_otherPayment)

        // Hidden until onPaymentResult decides to show the chooser, so a direct forward never
        // shows it.
        rootLayout?.visibility = View.INVISIBLE

        discountContainer = findViewById(R.id.tv_discountPayment)
        discountContainer?.visibility = View.VISIBLE

        // Each choice starts the next screen and then finishes this activity, so going back from
        // there does not return to the chooser.
        googlePlayView?.setOnClickListener { view ->
            GooglePlayPay.start(this)
            finish()
        }

        oneStoreView?.setOnClickListener { view ->
            Pay129Activity.start(this)
            finish()
        }

        // Passes empty params, unlike the discount rows, which pass their payType's params.
        otherPaymentView?.setOnClickListener { view ->
            PayActivity.start(this, "")
            finish()
        }

        findViewById<View>(R.id.ib_exit).setOnClickListener { view ->
            onBackPressed()
        }
    }

    private fun updatePaymentMethods() {
        // Values not listed here leave both store buttons as the layout set them; for example "3"
        // shows only googlePlayView and "8" shows only oneStoreView.
        when (PayManager.getInstance().otherPayType) {
            "4" -> {
                googlePlayView?.visibility = View.GONE
                oneStoreView?.visibility = View.GONE
            }
            "3" -> {
                oneStoreView?.visibility = View.GONE
                googlePlayView?.visibility = View.VISIBLE
            }
            "8" -> {
                oneStoreView?.visibility = View.VISIBLE
                googlePlayView?.visibility = View.GONE
            }
        }
        val payTypes = PayManager.getInstance().payTypes
        // A null list adds no rows; otherwise each entry adds one row, in list order.
        if (payTypes != null) {
            for (payType in payTypes) {
                addDiscountItem(payType.showName, payType.params)
            }
        }
    }

    private fun addDiscountItem(title: String, discountPayTypeParams: String) {
        // The row is inflated without a parent and then appended to discountContainer, so it
        // stacks below any rows already added.
        val discountItemView = layoutInflater.inflate(R.layout.hw_activity_paymentmethod_item_discount, null) as LinearLayout
        val tvDiscount = discountItemView.findViewById<TextView>(R.id.tv_item_discount)
        tvDiscount.setText(title)

        // The closure captures this row's params, so each row starts PayActivity with its own
        // payType's params.
        tvDiscount.setOnClickListener { view  ->
            Log.d("GSPayStartActivity", "payTpye=$discountPayTypeParams")
            PayActivity.start(this, discountPayTypeParams)
            finish()
        }
        discountContainer?.addView(discountItemView)
    }

    override fun createPresenter(): PayStartPresenter {
        return PayStartPresenter(this)
    }

    override fun onPaymentError(error: String) {
        Log.w("GSPayStartActivity", "get payment error:" + error)
        ToastHelper.show(this,error)
        // The failure is reported with the current order's productOrderId before the activity
        // closes; if payCallback is unset, nothing is reported.
        SDKImpl.getInstance().payCallback?.onPayFailed(PayManager.getInstance().orderInfo.productOrderId,"",error)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reported after the activity starts finishing; the exit button and onWaitingBackPressed
        // both route here, so each of them reports one cancel.
        SDKImpl.getInstance().requirePayCallback().onPayCancel(PayManager.getInstance().orderInfo.productOrderId,"","user cancel")
    }

    override fun onWaitingBackPressed() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_paymentmethod)

        // onPaymentResult dismisses this; the error path finishes the activity instead.
        showLoading("")

        initViews()

        // Must come after initViews, because the result handlers use the view fields that
        // initViews assigns.
        presenter.getPayment()
    }

    override fun onPaymentResult(result: JSONObject) {
        dismissLoading()
        // Codes "2", "4" and "7" bypass the chooser; for example "7" starts Pay129Activity and
        // finishes at once. Any other value builds the chooser and then reveals it.
        when (PayManager.getInstance().otherPayType) {
            "2" -> {
                GooglePlayPay.start(this)
                finish()
            }
            "4" -> {
                PayActivity.start(this, "")
                finish()
            }
            "7" -> {
                Pay129Activity.start(this)
                finish()
            }
            else -> {
                updatePaymentMethods()
                rootLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Nullable because initViews assigns them, not the constructor; they hold views only after
     * onCreate has run.
     */
    private var rootLayout: FrameLayout? = null
    private var googlePlayView: TextView? = null
    private var oneStoreView: TextView? = null
    private var otherPaymentView: TextView? = null
    private var discountContainer: LinearLayout? = null
}
