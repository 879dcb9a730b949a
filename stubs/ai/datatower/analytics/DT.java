// Stand-in for the DataTower analytics SDK (not served on Maven Central): start-up; keeps the
// settings it was started with where a test can read them.
package ai.datatower.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DT {
    private static final Map<String, Object> settings = new HashMap<>();

    public static void initSDK(Context context, String appId, String serverUrl, String channel,
            boolean isDebug, int logLevel, boolean manualEnableUpload) {
        settings.put("appId", appId);
        settings.put("serverUrl", serverUrl);
        settings.put("channel", channel);
        settings.put("isDebug", isDebug);
        settings.put("logLevel", logLevel);
        settings.put("manualEnableUpload", manualEnableUpload);
    }

    /** Whether initSDK ran (for the reports and for tests). */
    public static boolean isInitialized() {
        return !settings.isEmpty();
    }

    /** The settings initSDK was given (for tests). */
    public static Map<String, Object> getSettings() {
        return settings;
    }
}
