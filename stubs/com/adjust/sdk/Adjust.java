// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served by the registry here):
// initSdk starts it with a config that has a context, an app token and a known environment, and
// keeps the token and environment where a test can read them.
package com.adjust.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Adjust {
    private static final Map<String, String> settings = new HashMap<>();

    public static void initSdk(AdjustConfig config) {
        boolean known = AdjustConfig.ENVIRONMENT_SANDBOX.equals(config.environment)
                || AdjustConfig.ENVIRONMENT_PRODUCTION.equals(config.environment);
        // Unlike Adjust, nothing is tracked or sent; a valid config only records its token and
        // environment.
        if (config.context != null && !TextUtils.isEmpty(config.appToken) && known) {
            settings.put("appToken", config.appToken);
            settings.put("environment", config.environment);
        }
    }

    /** The app token and environment of the last start; empty before any (for tests). */
    public static Map<String, String> getSettings() {
        return settings;
    }
}
