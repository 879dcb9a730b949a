// Stand-in for the Kochava tracker SDK (not served on Maven Central): the standard event types used.
package com.kochava.tracker.events;

public enum EventType implements EventTypeApi {
    PURCHASE("Purchase"),
    REGISTRATION_COMPLETE("Registration Complete");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getEventName() {
        return eventName;
    }
}
