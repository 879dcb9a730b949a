// Stand-in for the TikTok Business SDK (not served on Maven Central): keeps its settings, the
// identified user and the tracked events in memory, where a test can read them. Events are tracked
// once the SDK is initialized and tracking started.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TikTokBusinessSdk {
    public enum LogLevel {
        INFO
    }

    public static class TTConfig {
        final Map<String, Object> values = new HashMap<>();

        public TTConfig(Context context) {
            values.put("packageName", context.getPackageName());
        }

        public TTConfig setAppId(String appId) {
            values.put("appId", appId);
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            values.put("ttAppId", ttAppId);
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            values.put("autoIapTrack", true);
            return this;
        }

        public TTConfig openDebugMode() {
            values.put("debug", true);
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            values.put("logLevel", level);
            return this;
        }
    }

    private static final Map<String, Object> settings = new HashMap<>();
    private static final Map<String, String> identity = new HashMap<>();
    private static final List<EventName> trackedEvents = new ArrayList<>();
    private static boolean tracking;

    public static void initializeSdk(TTConfig config) {
        settings.clear();
        settings.putAll(config.values);
    }

    public static void startTrack() {
        tracking = !settings.isEmpty();
    }

    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        identity.put("externalId", externalId);
        identity.put("externalUserName", externalUserName);
        identity.put("phoneNumber", phoneNumber);
        identity.put("email", email);
    }

    public static void logout() {
        identity.clear();
    }

    public static void trackTTEvent(EventName event) {
        // Events are only kept in memory, never sent to TikTok as the SDK sends them, and any
        // tracked before initializeSdk and startTrack are dropped.
        if (tracking) trackedEvents.add(event);
    }

    /** The settings of the config the SDK was initialized with (for tests). */
    public static Map<String, Object> getSettings() {
        return settings;
    }

    /** The identified user; empty after logout (for tests). */
    public static Map<String, String> getIdentity() {
        return identity;
    }

    /** The events tracked so far (for tests). */
    public static List<EventName> getTrackedEvents() {
        return trackedEvents;
    }
}
