/*
 * Starts the AppsFlyer SDK only after a class-presence check. It sets debug logging, then calls
 * init and start with the dev key.
 */
package com.torrelia.login;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

/**
 * Starts AppsFlyer with the product's dev key. The AppsFlyer SDK is optional for the host: without
 * it, init only logs. Instances come from create(), a new one per call.
 */
public class AppsFlyerHelper {
    private AppsFlyerHelper() {
    }

    public static AppsFlyerHelper create() {
        return new AppsFlyerHelper();
    }

    public void init(Context context, String devKey, boolean debug) {
        // The reflection probe runs before any AppsFlyerLib reference executes, so a host without
        // the library gets a log line instead of a NoClassDefFoundError.
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            Log.d("GSAppsFlyer", "not include appsflyer");
            return;
        }
        // Passes the application context rather than the caller's context, which may be an
        // activity.
        Context app = context.getApplicationContext();
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        lib.setDebugLog(debug);
        lib.init(devKey, null, app);
        lib.start(app);
        Log.d("GSAppsFlyer", "init " + debug);
    }
}
