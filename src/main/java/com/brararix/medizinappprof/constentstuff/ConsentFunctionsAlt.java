package com.brararix.medizinappprof.constentstuff;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Same check as ConsentFunctions, but it accepts one fewer purpose string and only one
 * legitimate-interest string.
 */
public class ConsentFunctionsAlt {
    //ConsentInformation
    private ConsentInformation consentInformation;

    private Context mContext;

    //CONSENTSTUFF
    private String CONSENTSTUFF = "Consentstuff";
    //Shared Prefs
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private String LegitimateInterests;
    private String vendorconsent;

    private ConsentForm consentForm;

    private String consinfosaved;
    public ConsentFunctionsAlt(Context mContext){
        this.mContext = mContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
        consentInformation = UserMessagingPlatform.getConsentInformation(this.mContext);
    }
    public Boolean AdsAreServing(){
        vendorconsent = preferences.getString("IABTCF_VendorConsents", "");
        LegitimateInterests =  preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        // NOT_REQUIRED returns true without reading the stored strings.
        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
            return true;
        }
        //check if there are consentinfos
        //Check for consent
        Boolean hasConsent;
        //Check if vendor on list and if consent for mobile ads: the ad vendor's bit is at position 755
        hasConsent = vendorconsent.length() >= 755 && vendorconsent.charAt(754) == '1';
        consinfosaved = preferences.getString("IABTCF_PurposeConsents", "0");
        // Exact matches only. The "0" default for a missing key returns false.
        switch (consinfosaved) {
            case "11":
            case "1111001011":
            case "1111111011":
            case "1100001011":
            case "1000001011":
            case "1011":
            case "1111111111":
                if (!hasConsent) {
                    return false;
                }
                //otherwise continue
                break;
            default:
                return false;
        }

        //Consent set correctly. Just make sure LI is set correctly then
        if (LegitimateInterests.equals("0100111011")) {
            //This means ads can be shown
            return true;
        }
        return false;
    }
}
