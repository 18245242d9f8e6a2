// Stand-in for the newer interstitial API (com.google.android.gms.ads.interstitial), which
// play-services-ads 19.0.1 lacks. It hands on to that version's com.google.android.gms.ads.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {

    private final com.google.android.gms.ads.InterstitialAd ad;
    private volatile FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(Context context) {
        ad = new com.google.android.gms.ads.InterstitialAd(context);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.ad.setAdUnitId(adUnitId);
        interstitialAd.ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadCallback.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadCallback.onAdFailedToLoad(
                        new LoadAdError("Ad failed to load, error code " + errorCode));
            }

            // Only show and dismiss events reach the callback here; the SDK also reports failures
            // to show through it.
            @Override
            public void onAdOpened() {
                FullScreenContentCallback callback = interstitialAd.fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdClosed() {
                FullScreenContentCallback callback = interstitialAd.fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        interstitialAd.ad.loadAd(adRequest);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored in this stub, unlike the SDK, which shows the ad over it.
     */
    public void show(Activity activity) {
        ad.show();
    }
}
