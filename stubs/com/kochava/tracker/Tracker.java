// Stand-in for the Kochava tracker SDK (not served on Maven Central): keeps its settings, identity
// links and every event it was sent in memory, where a test can read them.
package com.kochava.tracker;

import android.content.Context;

import com.kochava.tracker.log.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final Tracker instance = new Tracker();

    private String appGuid;
    private LogLevel logLevel = LogLevel.INFO;
    private final Map<String, String> identityLinks = new HashMap<>();
    private final List<Map<String, Object>> sentEvents = new ArrayList<>();

    public static Tracker getInstance() {
        return instance;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void startWithAppGuid(Context context, String appGuid) {
        // Only keeps the GUID and ignores the context, where the Kochava SDK starts collecting and
        // sending data.
        this.appGuid = appGuid;
    }

    public void registerIdentityLink(String name, String value) {
        identityLinks.put(name, value);
    }

    /** Called by the event classes when an event is sent. */
    public void record(Map<String, Object> event) {
        sentEvents.add(event);
    }

    /** The GUID the tracker was started with, or null (for tests). */
    public static String getAppGuid() {
        return instance.appGuid;
    }

    public static LogLevel getLogLevel() {
        return instance.logLevel;
    }

    public static Map<String, String> getIdentityLinks() {
        return instance.identityLinks;
    }

    /** Each sent event as a map: "event_name", then its data (for tests). */
    public static List<Map<String, Object>> getSentEvents() {
        return instance.sentEvents;
    }
}
