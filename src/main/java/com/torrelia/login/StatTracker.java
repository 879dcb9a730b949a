package com.torrelia.login;

import android.content.Context;

/**
 * LINE sign-in (open type "11") for the LINE buttons: init takes the callback, login signs in.
 * The other methods have empty bodies, so calls record nothing. create() returns a new instance on
 * each call.
 */
public class StatTracker {
    private ReportCallback callback;

    public static StatTracker create() {
        return new StatTracker();
    }

    public void recordDetail(Object category, String action, String success, String msg) {
    }

    public void login(Object context) {
        if (context instanceof Context) {
            ProviderSignInKt.providerSignIn((Context) context, "line", "11", callback);
        }
    }

    public void init(Object activity, Object resultCallback) {
        callback = (ReportCallback) resultCallback;
    }

    public void logout() {
    }
    
    /** The sign-in answers directly, so no result comes back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }
    
    public void addValue(Object msgId) {
    }
}
