/*
 * Checks the app's ad-consent decisions. Each test writes IAB TCF strings into default shared
 * preferences with tcf and sets the UMP consent status with status. It then asks CheckConsent,
 * ConsentFunctions or ConsentFunctionsAlt whether ads may run, or starts the main screen and
 * inspects what the consent flow left. A checker built before a later tcf call still sees the new
 * strings, as the canShowAds test shows.
 */
package com.brararix.medizinappprof

import android.app.Activity
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.brararix.medizinappprof.constentstuff.CheckConsent
import com.brararix.medizinappprof.constentstuff.ConsentFunctions
import com.brararix.medizinappprof.constentstuff.ConsentFunctionsAlt
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentTest : AppTestBase() {
    /**
     * Vendor strings index vendors from 1, so this 755-character string marks only vendor 755 as
     * set.
     */
    private val googleBit = "0".repeat(754) + "1"

    /**
     * Every call writes all four keys, so an argument left out becomes an empty string rather than
     * keeping the previous call's value. commit writes at once, so the next check reads the new
     * values.
     */
    private fun tcf(purposes: String, purposeLI: String = "", vendors: String = "", vendorLI: String = "") {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_PurposeLegitimateInterests", purposeLI)
            .putString("IABTCF_VendorConsents", vendors)
            .putString("IABTCF_VendorLegitimateInterests", vendorLI)
            .commit()
    }

    /**
     * setConsentStatus exists only on the stub ConsentInformation, and getConsentInformation there
     * hands back one shared instance, so later lookups see the status set here.
     */
    private fun status(status: Int) = UserMessagingPlatform.getConsentInformation(app).setConsentStatus(status)

    private fun checkConsent() = CheckConsent(Robolectric.buildActivity(Activity::class.java).get(), app)

    @Test
    fun adsAreServingFollowsStatusPurposesAndLegitimateInterests() {
        // With NOT_REQUIRED, eleven consented purposes are enough. Under OBTAINED, with all ten
        // purposes consented, the result turns on purpose legitimate interests or on both vendor
        // strings. A denied tenth purpose gives false even when both are present.
        status(ConsentStatus.NOT_REQUIRED)
        tcf("11111111111")
        assertTrue(checkConsent().AdsAreServing())
        status(ConsentStatus.OBTAINED)
        tcf("1111111111", purposeLI = "0100111011")
        assertTrue(checkConsent().AdsAreServing())
        tcf("1111111111", purposeLI = "0000000000")
        assertFalse(checkConsent().AdsAreServing())
        tcf("1111111111", vendors = googleBit, vendorLI = googleBit)
        assertTrue(checkConsent().AdsAreServing())
        tcf("1111111110", purposeLI = "0100111011", vendors = googleBit, vendorLI = googleBit)
        assertFalse(checkConsent().AdsAreServing())
    }

    @Test
    fun canShowAdsNeedsGoogleVendorAndPurposes() {
        val check = checkConsent()
        tcf("1111111111", vendors = googleBit)
        assertTrue(check.canShowAds(app))
        assertTrue(check.canShowPersonalizedAds(app))
        // Denying only purpose 3 keeps plain ads but stops personalized ones.
        tcf("1101111111", vendors = googleBit)
        assertTrue(check.canShowAds(app))
        assertFalse(check.canShowPersonalizedAds(app))
        // Without a set bit at vendor position 755, both are refused.
        tcf("1111111111", vendors = "0".repeat(755))
        assertFalse(check.canShowAds(app))
        assertFalse(check.canShowPersonalizedAds(app))
    }

    @Test
    fun consentFunctionsAcceptMoreThanTheAlternative() {
        // Purposes 5, 6 and 9 lack consent but have legitimate interest, and purpose 8 has
        // neither. ConsentFunctions accepts this and ConsentFunctionsAlt does not.
        tcf("1111001001", purposeLI = "0100111011", vendors = googleBit)
        assertTrue(ConsentFunctions(app).AdsAreServing())
        assertFalse(ConsentFunctionsAlt(app).AdsAreServing())
        tcf("1111111111", purposeLI = "0100001011", vendors = googleBit)
        assertTrue(ConsentFunctions(app).AdsAreServing())
        assertFalse(ConsentFunctionsAlt(app).AdsAreServing())
        // A one-character vendor string is refused, and so is one that sets vendor 1 instead of
        // 755.
        tcf("1111111111", purposeLI = "0100111011", vendors = "0")
        assertFalse(ConsentFunctions(app).AdsAreServing())
        tcf("1111111111", purposeLI = "0100111011", vendors = "1".padEnd(755, '0'))
        assertFalse(ConsentFunctions(app).AdsAreServing())
        assertFalse(ConsentFunctionsAlt(app).AdsAreServing())
    }

    @Test
    fun requiredConsentShowsFormThenPreparesBanner() {
        // The stub's loadConsentForm succeeds only for REQUIRED or OBTAINED, and showing the form
        // sets OBTAINED.
        status(ConsentStatus.REQUIRED)
        tcf("1111111111", purposeLI = "0100111011")
        val activity = startMain()
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(app).consentStatus)
        // One banner from the form's close, one from onCreate's own ad set-up.
        assertEquals(2, activity.findViewById<FrameLayout>(R.id.ad_view_container).childCount)
    }

    @Test
    fun consentMenuOpensAdsSettingsWithoutAdId() {
        shadowOf(startMain()).clickMenuItem(R.id.action_consent)
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", nextStarted()!!.action)
    }
}
