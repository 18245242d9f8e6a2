// Stand-in for AdError of the newer Google Mobile Ads API, which play-services-ads 19.0.1 lacks.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
