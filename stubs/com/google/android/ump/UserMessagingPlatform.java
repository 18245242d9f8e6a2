// Stand-in for the UMP consent SDK (com.google.android.ump), which no registry here serves.
// No consent server answers here: every listener is called at once, on the caller's thread.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    /** The one ConsentInformation of this process, whatever the context. */
    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** Succeeds while a form is available (status REQUIRED or OBTAINED), else fails. */
    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        if (CONSENT_INFORMATION.isConsentFormAvailable()) {
            successListener.onConsentFormLoadSuccess(new ConsentForm(CONSENT_INFORMATION));
        } else {
            failureListener.onConsentFormLoadFailure(new FormError("No consent form available"));
        }
    }
}
