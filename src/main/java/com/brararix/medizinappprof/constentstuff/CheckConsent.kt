/*
 * Wraps the User Messaging Platform consent flow for one activity and decides, from the IAB TCF
 * strings kept in default shared preferences, whether ads may be shown. Construction reads those
 * strings and stores the first ten purpose digits through Prefs. initConsentCheck records the
 * current status, then requests a consent update and calls loadForm when a form is available.
 * loadForm shows the form only while the status is REQUIRED; after dismissal it checks
 * AdsAreServing, asks a MainActivity host to prepare banner and interstitial ads, and loads again.
 * canShowAds and canShowPersonalizedAds test purpose and vendor bits through hasAttribute,
 * hasConsentFor and hasConsentOrLegitimateInterestFor.
 */
package com.brararix.medizinappprof.constentstuff

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.brararix.medizinappprof.MainActivity
import com.brararix.medizinappprof.admobstuff.GetAdInfo
import com.brararix.medizinappprof.utils.Prefs

/**
 * mActivity hosts the consent forms and is checked for MainActivity after dismissal; context is
 * used for GetAdInfo and for canShowPersonalizedAds inside AdsAreServing.
 */
class CheckConsent(private val mActivity: Activity,context: Context) {
    private val CONSENTSTUFF = "Consentstuff"
    private val prefs: Prefs
    private lateinit var consentForm: ConsentForm
    private var mContext:Context
    /**
     * Last purpose-consent string read, where '1' at a position marks a granted purpose; the
     * dismissal callback, CheckAdservingCustomDialog and AdsAreServing all reread it from
     * preferences.
     */
    private var consinfosaved: String?
    private var LegitimateInterests: String?
    private var vendorconsent: String?
    private val getAdInfo:GetAdInfo
    /**
     * Shared consent state whose consentStatus drives the status branches in most methods below;
     * reset() clears it.
     */
    private val consentInformation = UserMessagingPlatform.getConsentInformation(mActivity)
    /**
     * The IABTCF_ keys are read from the default preferences, where the TCF standard has the
     * consent SDK store them.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity)
    var editor:SharedPreferences.Editor =  preferences.edit()


    /**
     * Runs after the property initializers declared above it, so consentInformation and
     * preferences are ready before they are read here.
     */
    init {
        mContext = context
        this.prefs=Prefs(mActivity)
        // With no stored string, the default "0" is used, so setPurposeConsent then receives 0. An
        // empty string also stores 0, and only the first ten purposes are stored, so the number fits an Int.
        this.consinfosaved = preferences.getString("IABTCF_PurposeConsents","0")
        // Read only for the log line below.
        val consinfointerests=preferences.getString("IABTCF_PurposeLegitimateInterests","")
        LegitimateInterests=preferences.getString("IABTCF_PurposeLegitimateInterests","")
        vendorconsent=preferences.getString("IABTCF_VendorConsents","")
        val vendors_legitimate_interest=preferences.getString("IABTCF_VendorLegitimateInterests","")

        Log.e(CONSENTSTUFF," IABTCF_PurposeConsents consinfo is "+consinfosaved)
        Log.e(CONSENTSTUFF," IABTCF_PurposeLegitimateInterests consinfo interests is "+consinfointerests)
        Log.e(CONSENTSTUFF," IABTCF_VendorConsents vendor consent is "+vendorconsent)
        Log.e(CONSENTSTUFF," IABTCF_VendorLegitimateInterests vendor consent is "+vendors_legitimate_interest)


        this.getAdInfo=GetAdInfo(mContext)
        //store personalisation mode
        prefs.setPurposeConsent(consinfosaved!!.take(10).toIntOrNull() ?: 0)
    }

    /**
     * Clears the stored consent state; ResetConsent makes the same call.
     */
    fun resetConsent(){
        consentInformation.reset()
    }

    /**
     * Stores the status cached before the update request, not the refreshed one; REQUIRED has no
     * branch, so a REQUIRED status is not written to Prefs.
     */
    fun initConsentCheck() {
        // Only the under-age tag is set, to false.
        val params = ConsentRequestParameters
            .Builder()
           .setTagForUnderAgeOfConsent(false)
           .build()
        val consentStatus=consentInformation.consentStatus
        Log.e(CONSENTSTUFF," Consent Status is "+consentStatus)
        when (consentInformation.consentStatus) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                Log.e(CONSENTSTUFF," Consent type is not required "+consentStatus)
                prefs.setConsentStatus(consentStatus)
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                Log.e(CONSENTSTUFF," Consent type is obtained "+consentStatus)
                prefs.setConsentStatus(consentStatus)
            }
            ConsentInformation.ConsentStatus.UNKNOWN -> {
                Log.e(CONSENTSTUFF," Consent type is unknown "+consentStatus)
                prefs.setConsentStatus(consentStatus)
            }
        }

        // The update runs asynchronously; on success loadForm runs only if a form is available,
        // and the empty error callback drops failures.
        consentInformation.requestConsentInfoUpdate(
            mActivity, //your activity
            params,
            {
                //load the consent form only if one is available
                if(consentInformation.isConsentFormAvailable){
                    loadForm()
                }
                 },
            {

            }
        )
    }

    /**
     * Each call loads a new form but shows it only while the status is REQUIRED, so the loadForm
     * call after dismissal shows the form again only if consent is still required and otherwise
     * just loads it.
     */
    fun loadForm(){
        //Loads a consent form. Must be called on the main thread.conscentform is the first Consent Form loaded
        //by this method.we have to provide a callback function  OnConsentFormLoadSuccessListener
        UserMessagingPlatform.loadConsentForm(
            mActivity,
            object : UserMessagingPlatform.OnConsentFormLoadSuccessListener {
                override fun onConsentFormLoadSuccess(consentform: ConsentForm) {
                    // Example: with status OBTAINED the form loads, nothing is shown and no
                    // dismissal callback runs.
                    if(consentInformation.consentStatus==ConsentInformation.ConsentStatus.REQUIRED) {
                        //here the callback when form is closed is Listened to
                        consentform.show(
                            mActivity,
                            object : ConsentForm.OnConsentFormDismissedListener {
                                override fun onConsentFormDismissed(loadAndShowError: FormError?) {
                                    // AdsAreServing rereads the TCF strings the closed form just
                                    // saved, so the ad decision reflects the new choices.
                                    if (AdsAreServing()) {
                                        Log.e("Consentstuff"," Adserving is true after dialog closed")
                                        // Ads are prepared only when the host is MainActivity;
                                        // other hosts only get the log lines.
                                        if (mActivity is MainActivity) {
                                            Log.e("MAlert", " Consent comes from MainActivity ")
                                            mActivity.prepareAdmobBanner()
                                            mActivity.prepareinterstitial()
                                        }
                                    } else{
                                        Log.e("Consentstuff"," Ads are not serving")
                                    }
                                    if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                        Log.e(CONSENTSTUFF, "Consentstatus is obtained on load form")
                                    }
                                    Log.e(CONSENTSTUFF, " Consent form dissmissed callback")
                                    // Local lookup of the same default preferences, shadowing the
                                    // field of the same name.
                                    val preferences: SharedPreferences =PreferenceManager.getDefaultSharedPreferences(mActivity)
                                    consinfosaved= preferences.getString("IABTCF_PurposeConsents","0")
                                    Log.e(CONSENTSTUFF, "The saved IABTCF_PurposeConsents is "+ consinfosaved)
                                    loadForm()
                                }
                            })
                    }
                }
            },
            object : UserMessagingPlatform.OnConsentFormLoadFailureListener {
                // Load failures are only logged; no retry happens.
                override fun onConsentFormLoadFailure(it: FormError) {
                    Log.e("MAlert","Form error is "+it.message)
                }
            }
        )
    }

    /**
     * True only for REQUIRED; OBTAINED, NOT_REQUIRED and UNKNOWN give false.
     */
    fun isConsentRequired():Boolean{
        return consentInformation.consentStatus==ConsentInformation.ConsentStatus.REQUIRED
    }

    /**
     * Every status except NOT_REQUIRED counts, so an UNKNOWN status also returns true.
     */
    fun IsUserinEurope () :Boolean{
        return consentInformation.consentStatus!=ConsentInformation.ConsentStatus.NOT_REQUIRED
    }

    /**
     * Returns nothing; when the status is not NOT_REQUIRED it refreshes vendorconsent and
     * consinfosaved from preferences.
     */
    fun CheckAdservingCustomDialog (){
        when(consentInformation.consentStatus){

            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {

            }
            else -> {
                vendorconsent=preferences.getString("IABTCF_VendorConsents","")
                vendorconsent!!.contains("1")
                consinfosaved=preferences.getString("IABTCF_PurposeConsents","0")

            }
        }

    }


    /**
     * Returns true outright when consent does not apply; otherwise the purpose-consent string must
     * equal one of the listed patterns, and then canShowPersonalizedAds or an accepted
     * legitimate-interest string allows ads.
     */
    fun AdsAreServing() :Boolean {
        val consentstatus=consentInformation.consentStatus
        if (consentstatus ==ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            return true
        } else {
            vendorconsent=preferences.getString("IABTCF_VendorConsents","")
            val  personalisedads=vendorconsent!!.contains("1")
            LegitimateInterests=preferences.getString("IABTCF_PurposeLegitimateInterests","")
            consinfosaved=preferences.getString("IABTCF_PurposeConsents","0")
            // Whole-string comparison, so any unlisted string, including the default "0" for a
            // missing key, returns false. Example: "1111111111" with LegitimateInterests
            // "0100001011" returns true even if canShowPersonalizedAds is false.
            when (consinfosaved) {
                "1","11","1011","1111111111","1111001001","1100001011","1111111011","1111001011","1000001011" -> {
                    // Each accepted string has '1' at positions 2, 7, 9 and 10, the purposes
                    // listed in appPurposesLI; they differ only at positions 5, 6 and 8.
                    val showfulls_status= LegitimateInterests=="0100111011" ||
                            LegitimateInterests== "0100001011" ||
                            LegitimateInterests== "0100111111"||
                            LegitimateInterests== "0100001111"
                    // When this is true the legitimate-interest patterns are not needed.
                    if(canShowPersonalizedAds(mContext))
                    {
                        return true
                    }
                    else{
                        return showfulls_status
                    }
                }
                else -> {
                    return false
                }

            }
        }
    }



/**
 * Unlike loadForm, shows the loaded form whatever the status is once consent applies, so the user
 * can reopen it; after dismissal it prepares ads for MainActivity without checking AdsAreServing,
 * then calls loadForm.
 */
fun loadFormoptionsfromUserlink(){
    if (consentInformation.consentStatus!=ConsentInformation.ConsentStatus.NOT_REQUIRED) {
        //Loads a consent form. Must be called on the main thread. conscentform is the first Consent Form loaded
        //by this method.we have to provide a callback function  OnConsentFormLoadSuccessListener
        UserMessagingPlatform.loadConsentForm(
            mActivity,
            object : UserMessagingPlatform.OnConsentFormLoadSuccessListener {
                override fun onConsentFormLoadSuccess(consentform: ConsentForm) {
                    //here the callback when form is closed is Listened to
                    consentform.show(
                        mActivity,
                        object : ConsentForm.OnConsentFormDismissedListener {
                            override fun onConsentFormDismissed(loadAndShowError: FormError?) {
                                if (mActivity is MainActivity) {
                                    Log.e("MAlert", " Consent comes from MainActivity ")
                                    mActivity.prepareAdmobBanner()
                                    mActivity.prepareinterstitial()
                                }
                                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                    Log.e(CONSENTSTUFF, "Consentstatus is obtained ")
                                }
                                Log.e(CONSENTSTUFF, " Consent form user reload dissmissed callback")
                                loadForm()
                            }
                        })
                }
            },
            object : UserMessagingPlatform.OnConsentFormLoadFailureListener {
                // Load failures are dropped here, while loadForm logs them.
                override fun onConsentFormLoadFailure(it: FormError) {

                }
            }
        )
    }

}

    fun ResetConsent(){
        consentInformation.reset()
    }

    /**
     * Requires consent for purpose 1 with vendor consent, and for purposes 2, 7, 9 and 10 either
     * consent or legitimate interest with the matching vendor flag. Missing keys read as empty
     * strings, which fail every hasAttribute check, so the result is false.
     */
    fun canShowAds(context: Context): Boolean {
        val preferences:SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        val purposeConsents = preferences.getString("IABTCF_PurposeConsents", "")!!
        val vendorConsents = preferences.getString("IABTCF_VendorConsents", "")!!
        val vendorLI = preferences.getString("IABTCF_VendorLegitimateInterests", "")!!
        val purposeLI = preferences.getString("IABTCF_PurposeLegitimateInterests", "")!!
        // Position checked in both vendor strings; hasAttribute needs each string to be at least
        // this long.
        val googleId = 755
        val hasGoogleVendorConsent: Boolean = hasAttribute(vendorConsents, index = googleId)
        val hasGoogleVendorLI:  Boolean = hasAttribute(vendorLI, index = googleId)
        val appPurposesConsents = listOf(1)
        val appPurposesLI = listOf(2, 7, 9, 10)
        return hasConsentFor(appPurposesConsents, purposeConsents, hasGoogleVendorConsent) &&
                hasConsentOrLegitimateInterestFor(appPurposesLI, purposeConsents, purposeLI, hasGoogleVendorConsent, hasGoogleVendorLI)

    }


    /**
     * Same checks as canShowAds, but consent must also cover purposes 3 and 4. Example:
     * purposeConsents "1111" with vendor consent passes 1, 3 and 4 but is too short for 7, 9 and
     * 10, which then need '1' in purposeLI plus the vendor legitimate-interest bit.
     */
    fun canShowPersonalizedAds(context: Context)  :Boolean {
        val preferences:SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        val purposeConsents = preferences.getString("IABTCF_PurposeConsents", "")!!
        val vendorConsents = preferences.getString("IABTCF_VendorConsents", "")!!
        val vendorLI = preferences.getString("IABTCF_VendorLegitimateInterests", "")!!
        val purposeLI = preferences.getString("IABTCF_PurposeLegitimateInterests", "")!!
        val googleId = 755
        val hasGoogleVendorConsent: Boolean = hasAttribute(vendorConsents, index = googleId)
        val hasGoogleVendorLI:  Boolean = hasAttribute(vendorLI, index = googleId)
        //Purpose & Vendor Consents
        //Set which purpose ID your app requires
        val appPurposesConsents = listOf(1, 3, 4)
        //Purpose & Vendor legitimate interests
        //Set which purpose IDs you need legitimate interest
        val appPurposesLI = listOf(2, 7, 9, 10)
        return hasConsentFor(appPurposesConsents, purposeConsents, hasGoogleVendorConsent) &&
                hasConsentOrLegitimateInterestFor(appPurposesLI, purposeConsents,
                    purposeLI, hasGoogleVendorConsent, hasGoogleVendorLI)
    }

    //Check whether a consent attribute's index is 1
    private fun hasAttribute(input: String?, index: Int): Boolean {
        // index is 1-based, so index 1 reads input[0]. Example: "101" with index 3 gives length 3
        // ≥ 3 and '1', so true; index 4 fails the length check and gives false. Callers pass
        // indexes of at least 1, since 0 would read position -1 and throw.
        return input != null && input.length >= index && input[index - 1] == '1'
    }
    /**
     * all stops at the first denied purpose, so only that one is logged; the vendor flag is tested
     * afterwards, so granted purposes without vendor consent return false with no log line.
     */
    private fun hasConsentFor(indexes: List<Int>, purposeConsent: String?, hasVendorConsent: Boolean): Boolean {
        return indexes.all {
            val value = hasAttribute(purposeConsent, it)
            if (!value) Log.e("MAlert", "hasConsentFor: denied for purpose #$it")
            value
        } && hasVendorConsent
    }
    /**
     * For each purpose either legitimate interest with the vendor legitimate-interest flag or
     * consent with the vendor consent flag is enough; a purpose with legitimate interest but only
     * vendor consent fails. An empty list returns true.
     */
    fun hasConsentOrLegitimateInterestFor(
        indexes: List<Int>, purposeConsent: String,
        purposeLI: String, hasVendorConsent: Boolean,
        hasVendorLI: Boolean,
    ): Boolean {
        return indexes.all {
            val purposeLIValue = hasAttribute(purposeLI, it) && hasVendorLI
            val purposeConsentValue = hasAttribute(purposeConsent, it) && hasVendorConsent
            val value = purposeLIValue || purposeConsentValue
            if (!value) Log.e("MAlert", "hasConsentOrLegitimateInterestFor: denied for #$it")
            value
        }
    }



}
