// Stand-in for the UMP consent SDK's ConsentInformation, which no registry here serves.
// The status stays UNKNOWN until setConsentStatus (for tests) or a shown form changes it.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private volatile int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** Not in the real SDK: lets a test set the status no consent server answers with here. */
    public void setConsentStatus(int status) {
        consentStatus = status;
    }

    public boolean isConsentFormAvailable() {
        int status = consentStatus;
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** Calls the success listener and leaves the status as it is. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
