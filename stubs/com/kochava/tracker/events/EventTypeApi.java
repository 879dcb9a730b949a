// Stand-in for the Kochava tracker SDK (not served on Maven Central): a standard event type.
package com.kochava.tracker.events;

public interface EventTypeApi {
    String getEventName();
}
