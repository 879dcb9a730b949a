// Stand-in for Google's User Messaging Platform SDK (not served on Maven Central): the app's consent
// state, kept in memory. A request decides from the (debug) geography whether consent is required;
// the form is available while it is.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (params == null) {
            onFailure.onConsentInfoUpdateFailure(new FormError(1, "No request parameters"));
            return;
        }
        // Only the debug geography decides here, whatever the test device ids or the under-age
        // tag; the UMP SDK asks its server and applies the debug geography only on listed test
        // devices.
        boolean inEea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!inEea) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** The user's answer to the shown form. */
    void consentGiven() {
        consentStatus = ConsentStatus.OBTAINED;
    }

    /** Forgets the consent state (for tests). */
    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
