package com.torrelia.login;

import android.content.Context;

/**
 * LINE sign-in (open type "11") for the LINE buttons: recordEntry takes the callback, recordItem
 * signs in. The other methods have empty bodies, so calls record nothing. create() returns a new
 * instance on each call.
 */
public class StatTracker {
    private ReportCallback callback;

    public static StatTracker create() {
        return new StatTracker();
    }

    public void recordDetail(Object category, String action, String success, String msg) {
    }

    public void recordItem(Object context) {
        if (context instanceof Context) {
            ProviderSignInKt.providerSignIn((Context) context, "line", "11", callback);
        }
    }

    public void recordEntry(Object activity, Object resultCallback) {
        callback = (ReportCallback) resultCallback;
    }

    public void flush() {
    }
    
    /** The sign-in answers directly, so no result comes back through the activity. */
    public void recordPair(int requestCode, int resultCode, Object data) {
    }
    
    public void addValue(Object msgId) {
    }
}
