package com.brararix.medizinappprof.constentstuff;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentFunctions {
    //ConsentInformation
    private ConsentInformation consentInformation;

    private Context mContext;

    //CONSENTSTUFF
    private String CONSENTSTUFF = "Consentinfos";
    //Shared Prefs
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private String LegitimateInterests;
    private String vendorconsent;

    private ConsentForm consentForm;

    private String consinfosaved;
    public ConsentFunctions(Context mContext){
        this.mContext = mContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
        consentInformation = UserMessagingPlatform.getConsentInformation(this.mContext);
    }
    /**
     * Decides from the UMP status and the stored IAB TCF strings whether ads may be served.
     * Preferences are reread on every call.
     */
    public Boolean AdsAreServing(){
        vendorconsent = preferences.getString("IABTCF_VendorConsents", "");
        LegitimateInterests =  preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        // NOT_REQUIRED returns true before any stored string is checked.
        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
            return true;
        }
        //check if there are consentinfos
        //Check for consent
        Boolean hasConsent;
        //Check if vendor on list and if consent for mobile ads: the ad vendor's bit is at position 755
        hasConsent = vendorconsent.length() >= 755 && vendorconsent.charAt(754) == '1';
        consinfosaved = preferences.getString("IABTCF_PurposeConsents", "0");
        // Only the exact strings listed pass. A missing key yields "0" and returns false.
        switch (consinfosaved) {
            case "11":
            case "1111001001":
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
        if (LegitimateInterests.equals("0100111011") || LegitimateInterests.equals("0100001011")) {
            //This means ads can be shown
            return true;
        }
        return false;
    }
}
