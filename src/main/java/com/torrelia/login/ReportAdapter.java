package com.torrelia.login;

/**
 * Every callback is a no-op, so subclasses override only the ones they need.
 */
public abstract class ReportAdapter implements ReportCallback {

    @Override
    public void flush() {

    }

    @Override
    public void flush(String message) {

    }

    @Override
    public void log() {

    }

    @Override
    public void log(String json) {

    }

    @Override
    public void log(String message, String param1, String param2, String value1, String value2) {

    }

    @Override
    public void log(String message, String json) {

    }
}
