package com.torrelia.login;

/**
 * Every method has an empty body, so calls record nothing. create() returns a new instance on each
 * call.
 */
public class StatTracker {
    public static StatTracker create() {
        return new StatTracker();
    }

    public void recordDetail(Object category, String action, String success, String msg) {
    }

    public void recordItem(Object category) {
    }

    public void recordEntry(Object category, Object action) {
    }

    public void flush() {
    }
    
    public void recordPair(int first, int second, Object account) {
    }
    
    public void addValue(Object msgId) {
    }
}
