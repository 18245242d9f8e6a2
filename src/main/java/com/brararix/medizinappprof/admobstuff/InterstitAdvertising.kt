package com.brararix.medizinappprof.admobstuff

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.configs.ConstantValues
import com.brararix.medizinappprof.utils.Prefs

class InterstitAdvertising(private val _activity: Activity, mContext: Context) {
    private var mActivity: Activity? = null
    private var mInterstitialAd: InterstitialAd? = null
    private val prefs: Prefs
    private val consentInformation: ConsentInformation

    fun loadCallback() {
        if (!prefs.isPurchased()) {
            if (mInterstitialAd != null) {
                // Attached only once a load has succeeded, since the callback belongs to a loaded
                // ad; purchased users get none.
                mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {

                    override fun onAdDismissedFullScreenContent() {
                        Log.e("MAlert", "Ad dismissed closed?")
                        // Dismissal is where the next ad is fetched, so one can be ready for the
                        // following show call.
                        requestNewInterstitial()
                    }

                    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                        super.onAdFailedToShowFullScreenContent(p0)
                        Log.e("MAlert", "Ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.e("MAlert", "Ad showed fullscreen content.")
                        // Cleared once shown so showInterstitial does nothing until the next load
                        // completes.
                        mInterstitialAd = null
                    }

                }
            }
        }

    }

    fun showInterstitial() {
        if (!prefs.isPurchased()) {
            if (mInterstitialAd != null) {
                // Does nothing while no ad has loaded or after a purchase.
                mInterstitialAd!!.show(mActivity!!)
            }
        }
    }

    private fun requestNewInterstitial() {
        if (!prefs.isPurchased()) {
            val builder = AdRequest.Builder()
            if (IsUserinEurope()) {
                if (prefs.getAdIdValue() == ConstantValues.ZEROADID) {
                    val extras = Bundle()
                    // The "npa" extra set to "1" asks AdMob for non-personalized ads.
                    extras.putString("npa", "1")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
            } else {
                if(prefs.getAdIdValue() == ConstantValues.ZEROADID){
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
            }

            InterstitialAd.load(mActivity!!,
                mActivity!!.resources.getString(R.string.interstitial_ad_unit_id),
                builder.build(),
                object : InterstitialAdLoadCallback() {

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd
                        // The full-screen callback can only be set on the ad instance just
                        // received.
                        loadCallback()
                        Log.e("MAlert", "onAdLoaded")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Handle the error
                        Log.e("MAlert", loadAdError.message)
                        mInterstitialAd = null
                    }
                })

        }
    }

    init {
        mActivity = _activity
        prefs = Prefs(mActivity!!)
        consentInformation = UserMessagingPlatform.getConsentInformation(mContext)
        // The first load starts at construction, so an ad may be ready by the first show call.
        requestNewInterstitial()
    }

    fun IsUserinEurope():Boolean{
        // True for every consent status other than NOT_REQUIRED, including UNKNOWN.
        return consentInformation.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED
    }

}
