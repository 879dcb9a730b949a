// Stand-in for the Kochava tracker SDK (not served on Maven Central): sending events by name, their
// data as one raw string; the Tracker stand-in keeps them.
package com.kochava.tracker.events;

import com.kochava.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class Events {
    private static final Events instance = new Events();

    public static Events getInstance() {
        return instance;
    }

    public void send(String eventName) {
        sendWithString(eventName, null);
    }

    public void sendWithString(String eventName, String data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event_name", eventName);
        if (data != null) event.put("data", data);
        // Kept in memory by the Tracker rather than sent to Kochava.
        Tracker.getInstance().record(event);
    }
}
