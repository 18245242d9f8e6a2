/*
 * Shows an anchored adaptive AdMob banner in the given FrameLayout unless Prefs record a purchase.
 * The constructor puts the AdView into the container, sets its unit id and size, and reads UMP
 * consent information. prepareAdmobBanner then either hides the container or loads a request,
 * adding the "npa" extra when the stored advertising id equals ConstantValues.ZEROADID. resume and
 * pause reach the AdView only while the container is visible and no purchase is recorded, while
 * destroy always reaches it.
 */
package com.brararix.medizinappprof.admobstuff

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.configs.ConstantValues
import com.brararix.medizinappprof.utils.Prefs

class AdmobAdsAdaptive(private val mContext: Context, private val ad_view_container: FrameLayout) {
    private val consentInformation: ConsentInformation

    private val prefs : Prefs = Prefs(mContext)
    /**
     * Created with the object, so the same AdView serves every later load, pause, resume and
     * destroy call.
     */
    private var adView: AdView = AdView(mContext)

    init {
        ad_view_container.addView(adView)
        adView.adUnitId = mContext.resources.getString(R.string.banner_ad_unit_id)
        // The adSize getter runs here, during construction; if the container has not been laid out
        // yet its width is 0 and the getter falls back to the full screen width.
        adView.setAdSize(adSize)

        consentInformation = UserMessagingPlatform.getConsentInformation(mContext)
    }

    fun prepareAdmobBanner() {
        Log.e("Prepare admob","called")
        // The purchase flag is read on every call, so calling this again after a purchase hides a
        // banner that was shown before.
        if(prefs.isPurchased()){
            ad_view_container.visibility = View.GONE
        }else{
            ad_view_container.visibility = View.VISIBLE
            val builder = AdRequest.Builder()
            // An all-zero advertising id means no usable id, so non-personalized ads are requested
            if(IsUserinEurope()){
              if(prefs.getAdIdValue() != ConstantValues.ZEROADID){
                  Log.e("MAlert","Loading personalized ads")
                  adView.loadAd(builder.build())
              }else{
                  val extras = Bundle()
                  // With AdMobAdapter, an "npa" extra of "1" asks AdMob for non-personalized ads
                  // only.
                  extras.putString("npa", "1")
                  Log.e("MAlert","Loadind non personalized ads")
                  builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                  adView.loadAd(builder.build())
              }
            }else{
                if(prefs.getAdIdValue() != ConstantValues.ZEROADID){
                    Log.e("MAlert","Loading personalized ads")
                    adView.loadAd(builder.build())
                }else{
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    Log.e("MAlert","Loadind non personalized ads")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    adView.loadAd(builder.build())
                }
            }
        }
    }

    private val adSize: AdSize
        get() {
            val display = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = ad_view_container.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392.7, truncated to 392 dp
            // for the adaptive size.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth)
        }

    fun resume(){
        // Both checks must pass, so a hidden or purchased state leaves the AdView untouched.
        if(ad_view_container.visibility ==View.VISIBLE && !prefs.isPurchased()){
            adView.resume()
        }

    }
    fun pause(){
        if(ad_view_container.visibility ==View.VISIBLE  && !prefs.isPurchased()){
            adView.pause()
        }
    }

    fun destroy(){
        adView.destroy()
    }

    fun IsUserinEurope(): Boolean{
        // Any status other than NOT_REQUIRED counts as true, so an UNKNOWN status also returns
        // true.
        return consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED
    }
}
