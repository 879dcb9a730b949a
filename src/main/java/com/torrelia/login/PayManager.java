/*
 * Holds payment settings and routes payment work to other managers: Google Play SKU queries and
 * the onStart event go to GooglePayManager, store SKU queries to StorePayManager, and finished
 * orders to OrderManager. startPayment lets the base class handle the order before
 * PayStartActivity opens. The single instance reads the "OneStorePublicKey", "CardWithUnit" and
 * "CheckPayStatus" metadata entries when first built. handleEvent is the entry for named events
 * and also wires an optional user-center web button.
 */
package com.torrelia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.activity.WebActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.bean.PayType;
import com.torrora.android.sdk.listener.PayCloseCallback;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener;
import com.torrora.android.sdk.listener.QueryStoreSkuListener;
import com.torrora.android.sdk.pay.start.activity.PayStartActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayManager extends BasePayManager {
    private static volatile PayManager instance = null;

    public PayCloseCallback closeCallback;
    public List<PayType> payTypes;
    public String payPageUrl;
    public String otherPayType;
    public String publicKey;
    public boolean checkPayStatus;
    public boolean cardWithUnit;

    /**
     * The second null test inside the lock keeps two threads that both saw null from building two
     * instances; volatile on instance makes the finished object visible to them.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private PayManager() {
        this.payTypes = new ArrayList();
        this.payPageUrl = "";
        this.otherPayType = "";
        this.cardWithUnit = false;
        // The three metadata entries are read once here, at the first getInstance call, from
        // SDKImpl's context at that moment.
        Context ctx = SDKImpl.getInstance().getContext();
        this.publicKey = MetaDataReader.getString(ctx, "OneStorePublicKey");
        this.cardWithUnit = MetaDataReader.getBoolean(SDKImpl.getInstance().getContext(), "CardWithUnit");
        this.checkPayStatus = MetaDataReader.getBoolean(SDKImpl.getInstance().getContext(), "CheckPayStatus");
    }

    public void init(Context ctx) {
        GooglePayManager.INSTANCE.init(ctx);
    }

    public void querySku(List skus, QueryGoogleSkuListener listener) {
        GooglePayManager.INSTANCE.querySku(skus, listener);
    }

    /**
     * Does the same as querySkuV5 below; both forward straight to GooglePayManager.querySkuV5.
     */
    public void queryGoogleSkuV5Async(List queryItems, QueryGoogleSkuV5Listener queryGoogleSkuV5Listener) {
        GooglePayManager.INSTANCE.querySkuV5(queryItems, queryGoogleSkuV5Listener);
    }

    public void querySkuV5(List queryItems, QueryGoogleSkuV5Listener listener) {
        GooglePayManager.INSTANCE.querySkuV5(queryItems, listener);
    }

    @Override
    public void startPayment(Activity activity, QGOrderInfo order, QGRoleInfo role) {
        // The base implementation runs with the order and role before PayStartActivity is opened.
        super.startPayment(activity, order, role);
        Log.d("GSPayManager", "payment start");
        PayStartActivity.start(activity);
    }

    public void setCloseCallback(PayCloseCallback callback) {
        this.closeCallback = callback;
    }

    public void queryStoreSku(Activity activity, List productIds, QueryStoreSkuListener listener) {
        StorePayManager.INSTANCE.queryStoreSku(activity, productIds, listener);
    }

    public void handleEvent(String event, Activity activity, View btn, JSONObject extraData) {
        // Unknown events are ignored; a null event throws NullPointerException from the string
        // switch.
        switch (event) {
            case "singleOrderFinish":
                if (extraData != null) {
                    // optString gives "" when orderId is missing, and finishOrder is still called
                    // with it.
                    String orderId = extraData.optString("orderId");
                    OrderManager.INSTANCE.finishOrder(orderId);
                }
                break;
            case "onStart":
                GooglePayManager.INSTANCE.onStart(activity);
                break;
            case "user_center_custom_btn1":
                this.bindCustomButton(activity, btn);
                break;
            default:
                break;
        }
    }

    private void bindCustomButton(Activity activity, View btn) {
        final String url = LoginSession.INSTANCE.getInitData().getProductConfig().getOnGoToPUrlData();
        // The button shows only with a non-empty URL, getOnGoToPUrl true and DebugSwitch mode 0 or
        // above; mode -1 hides it even when a URL is set.
        if (TextUtils.isEmpty(url) || !LoginSession.INSTANCE.getInitData().getProductConfig().getOnGoToPUrl() || DebugSwitch.INSTANCE.getMode() <= -1) {
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
            return;
        }
        // With the feature on but no button there is nothing to wire.
        if (btn == null) {
            return;
        }
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid and token are read at click time, not when the button is bound, and appended
                // without URL encoding after a '?' the code always adds.
                String fullUrl = url
                        + "?uid=" + LoginSession.INSTANCE.getUserData().getUid()
                        + "&token=" + LoginSession.INSTANCE.getUserData().getToken();
                WebActivity.open(activity, activity.getString(R.string.qg_user_center_custom_btn1_text), fullUrl);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
