// Stand-in for the Kochava tracker SDK (not served on Maven Central): an event with its data; send()
// hands it to the Tracker stand-in, which keeps it.
package com.kochava.tracker.events;

import com.kochava.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event implements EventApi {
    private final Map<String, Object> data = new LinkedHashMap<>();

    private Event(String eventName) {
        data.put("event_name", eventName);
    }

    public static Event buildWithEventType(EventTypeApi type) {
        return new Event(type.getEventName());
    }

    public static Event buildWithEventName(String eventName) {
        return new Event(eventName);
    }

    private Event put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    @Override
    public Event setName(String name) {
        return put("name", name);
    }

    @Override
    public Event setCustomStringValue(String key, String value) {
        return put(key, value);
    }

    @Override
    public Event setCustomBoolValue(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public Event setCustomNumberValue(String key, double value) {
        return put(key, value);
    }

    @Override
    public Event setPrice(double price) {
        return put("price", price);
    }

    @Override
    public Event setCurrency(String currency) {
        return put("currency", currency);
    }

    @Override
    public Event setGooglePlayReceipt(String purchaseData, String signature) {
        put("receipt_data", purchaseData);
        return put("receipt_signature", signature);
    }

    @Override
    public void send() {
        // Keeps a copy with the Tracker instead of sending it to Kochava, so setters called after
        // send don't change what was recorded.
        Tracker.getInstance().record(new LinkedHashMap<>(data));
    }
}
