// Stand-in for the Kochava tracker SDK (not served on Maven Central): log levels.
package com.kochava.tracker.log;

public enum LogLevel {
    TRACE, INFO
}
