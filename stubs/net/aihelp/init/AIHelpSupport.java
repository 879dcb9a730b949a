// Stand-in for the AIHelp customer-service SDK (the AIHelp on Maven Central is older and has no
// setOnAIHelpInitializedAsyncCallback): init checks its app key (domain and app id may be empty),
// keeps them where a test can read them, and reports the result to the registered callback.
package net.aihelp.init;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AIHelpSupport {
    public interface OnAIHelpInitializedAsyncCallback {
        void onAIHelpInitialized(boolean isSuccess, String message);
    }

    private static OnAIHelpInitializedAsyncCallback initCallback;
    private static final Map<String, String> settings = new HashMap<>();

    public static void setOnAIHelpInitializedAsyncCallback(OnAIHelpInitializedAsyncCallback callback) {
        initCallback = callback;
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        settings.clear();
        boolean ok = !TextUtils.isEmpty(appKey);
        if (ok) {
            settings.put("appKey", appKey);
            settings.put("domain", domain);
            settings.put("appId", appId);
        }
        // The callback runs at once on the calling thread and only an empty app key fails, where
        // AIHelp initializes over the network.
        if (initCallback != null) {
            initCallback.onAIHelpInitialized(ok, ok ? "init success" : "appKey is required");
        }
    }

    /** The keys of the last successful init; empty otherwise (for tests). */
    public static Map<String, String> getSettings() {
        return settings;
    }
}
