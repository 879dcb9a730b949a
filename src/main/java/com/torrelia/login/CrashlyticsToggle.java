package com.torrelia.login;

/**
 * Utility for dynamically toggling Firebase Crashlytics collection.
 */
public final class CrashlyticsToggle {
    public static final CrashlyticsToggle INSTANCE = new CrashlyticsToggle();

    private CrashlyticsToggle() {}

    /**
     * Call this with true to stop Crashlytics report collection,
     * or with false to enable it again.
     */
    public final void setCrashlyticsOptOut(boolean optOut) {
        try {
            // Probing the class first lets builds without Crashlytics log and return instead of
            // failing on the call below.
            Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            // The argument means opt-out, so collection gets its inverse: true stops collection.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!optOut);
            android.util.Log.d("GSExtendImpl", "set firebase crashlytics collect " + (!optOut));
        } catch (ClassNotFoundException e) {
            android.util.Log.d("GSExtendImpl", "not include firebase crashlytics");
        } catch (Exception e) {
            android.util.Log.d("GSExtendImpl", "set firebase crashlytics collect ex " + e.getMessage());
        }
    }
}
