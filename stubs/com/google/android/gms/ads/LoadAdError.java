// Stand-in for LoadAdError of the newer Google Mobile Ads API, which play-services-ads 19.0.1 lacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
