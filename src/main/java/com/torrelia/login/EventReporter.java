package com.torrelia.login;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * initAdjust starts Adjust; every other method has an empty body, so nothing is recorded or sent.
 * Instances come only from create(), a new one per call.
 */
public class EventReporter {
    private EventReporter() {
    }

    public static EventReporter create() {
        return new EventReporter();
    }
    
    public void recordFull(String category, double first, String second, int statId, String currency, String first_currency, String second_currency, Object account) {
    }
    
    public void recordText(String category, String action, String label) {
    }

    public void recordItem(Object category) {
    }
    
    public void recordValue(String category, String action, String label, double value, String currency) {
    }
    
    public void recordAmount(String category, String statId, double amount, String currency, Object account) {
    }
    
    public void recordTriple(String category, String action, String label) {
    }

    public void addValue(Object msgId) {
    }

    public void recordFlags(boolean isFirstPurchase, boolean subscriptionActive) {
    }
    
    public void flush() {
    }
    
    public void clear() {
    }
    
    /** Starts Adjust with the app token, in its sandbox environment when sandbox is true. */
    public void initAdjust(Context context, String appToken, boolean sandbox) {
        // The class is looked up first, so an app built without Adjust returns here.
        try {
            Class.forName("com.adjust.sdk.Adjust");
        } catch (ClassNotFoundException e) {
            Log.d("GSAdjust", "no adjust");
            return;
        }
        String environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.initSdk(new AdjustConfig(context, appToken, environment));
    }
}
