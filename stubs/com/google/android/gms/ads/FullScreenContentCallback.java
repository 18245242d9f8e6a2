// Stand-in for FullScreenContentCallback of the newer Google Mobile Ads API, which
// play-services-ads 19.0.1 lacks.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
