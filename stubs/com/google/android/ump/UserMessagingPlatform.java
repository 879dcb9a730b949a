// Stand-in for Google's User Messaging Platform SDK (not served on Maven Central): one consent state
// per process; the form, when consent is required, records the consent and reports its dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        int status = consentInformation.getConsentStatus();
        if (status == ConsentInformation.ConsentStatus.UNKNOWN) {
            listener.onConsentFormDismissed(new FormError(2, "Consent info was not requested"));
            return;
        }
        if (status == ConsentInformation.ConsentStatus.REQUIRED) {
            // Records consent at once and shows no form, where the UMP SDK shows the form and
            // waits for the user's choice.
            consentInformation.consentGiven();
        }
        listener.onConsentFormDismissed(null);
    }
}
