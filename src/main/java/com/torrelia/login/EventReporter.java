package com.torrelia.login;

/**
 * Every method has an empty body, so nothing is recorded or sent. Instances come only from
 * create(), a new one per call.
 */
public class EventReporter {
    private EventReporter() {
    }

    public static EventReporter create() {
        return new EventReporter();
    }
    
    public void recordFull(String category, double first, String second, int statId, String currency, String first_currency, String second_currency, Object account) {
    }
    
    public void recordText(String category, String action, String label) {
    }

    public void recordItem(Object category) {
    }
    
    public void recordValue(String category, String action, String label, double value, String currency) {
    }
    
    public void recordAmount(String category, String statId, double amount, String currency, Object account) {
    }
    
    public void recordTriple(String category, String action, String label) {
    }

    public void addValue(Object msgId) {
    }

    public void recordFlags(boolean isFirstPurchase, boolean subscriptionActive) {
    }
    
    public void flush() {
    }
    
    public void clear() {
    }
    
    public void recordFlag(Object category, String notification, boolean isRealOrder) {
    }
}
