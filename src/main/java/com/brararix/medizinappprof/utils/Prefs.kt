/*
 * Wraps the app's default SharedPreferences in typed getter and setter pairs, one pair per key
 * constant declared at the top of the class. Each setter opens an editor, writes one value and
 * calls apply(). The in-memory store changes at once and the disk write happens in the background.
 * Each getter reads the same key and returns a fixed fallback until that key is first written.
 * Because getDefaultSharedPreferences is used, every Prefs instance built from any Context of the
 * app reads and writes the same store, so instances can be created freely and share state.
 */
package com.brararix.medizinappprof.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.provider.Settings

import androidx.preference.PreferenceManager
import com.brararix.medizinappprof.configs.ConstantValues

class Prefs(context: Context) {

    private var mContext: Context = context
    private var res: Resources = context.resources

    val PREFS_FILENAME = "com.teamtreehouse.colorsarefun.prefs"
    /**
     * These strings are the stored keys. Changing one leaves values already saved under the old
     * string unreachable. Each key must always be read with the same type it was written with,
     * otherwise SharedPreferences throws ClassCastException on the read.
     */
    val BACKGROUND_COLOR = "background_color"
    val DRIVING_SPEED = "driving_speed"
    val SHOW_MILES = "show_miles"
    val SD_CARD_VALUE = "sd_card_value"
    val TREE_URI_VALUE = "tree_uri_value"
    val MOTION_SENSITY_VALUE = "sensity_value"
    val SHOW_MAPS = "show_maps"
    val MOTION_SWITCH = "motion_switch"
    val NIGHT_DAY = "activate_daynight_pref"
    val GET_SYNC_URI = "sync_uri"
    val GET_SYNC_ACTIVE = "sync_active"
    val GDRIVE_FILEID = "gdrive_fileid"
    val COUNT_INTERSTIT = "interstit_count"
    val UPDATE_DB_ALWAYS = "update_db_always"
    val PRODUCT_ID_BOUGHT = "item_1_bought"
    val ONLYBIOMETRIC_ACTIVE = "onlybiometric"
    val PRODUCT_IDSUB_BOUGHT = "item_1sub_bought"
    val APPPASSWORD = "app_password"
    val DEFAULT_FONT_TITLE = "preference_font_face"
    val DEFAULT_FONT_DATE = "preference_font_face_date"
    val DEFAULT_FONT_CONTENT = "preference_font_face_content"
    val DEFAULT_FONT_INFO = "preference_font_face_info"
    val FONTS_ACTIVE = "activate_fonts"
    val COLORS_ACTIVE = "activate_colors"
    val DATE_COLOR = "datecolor"
    val CONTENT_COLOR = "contentcolor"
    val BACKUPRINGTONE = "backup_ringtone"
    val RINGTONEPREF = "ringtone_pref"
    val GDRIVEBACKUPACTIVE = "gdrive_backupactive"
    val GDRIVERESTOREBACKUP = "gdrive_restorebackup"
    val ALLOWWEBCOOKIES = "allow_cookies"
    val MAINCOUNT = "main_count"
    val AUTOMATIC_DARKMODE = "automatic_dark_mode" // default true
    val NOTIFICATION_CHANNEL = "noti_channel"
    val REMINDER_CHANNEL = "reminder_channel"
    val DEMOAPPCOUNT = "demoapp_counter"
    val APPSTART = "appstart"
    val ONETIMESPURCHASE = "onetimepurchase"
    val SUBSPURCHASE = "subscriptionpurchase"
    val SAVEADID = "save_adid"
    val CONSSTATUS = "cons_status"
    val PURPCONSENT = "IABTCF_PurposeConsentsvaluesaved"
    val CAMERA_PIC = "camerapic_pref"
    val PDF_EMAIL_LINK = "pdf_email_link"
    val DOC_EMAIL_LINK = "pdf_doc_link"


    /**
     * Property initializers run in declaration order, so mContext is already assigned when this
     * runs.
     */
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)

    /**
     * Passing null to putString removes the key, so the matching getter then returns its fallback
     * (here the empty string) instead of null.
     */
    fun setDocmailLink(pdfvalue: String?) {
        prefs.edit().putString(DOC_EMAIL_LINK, pdfvalue).apply()
    }
    fun getDocmailLink(): String? {
        return prefs.getString(DOC_EMAIL_LINK,"")
    }
    fun setPdfEmailLink(pdfvalue: String?) {
        prefs.edit().putString(PDF_EMAIL_LINK, pdfvalue).apply()
    }
    fun getPdfEmailLink(): String? {
        return prefs.getString(PDF_EMAIL_LINK,"")
    }
    fun setCameraPic(cameravalue: String?) {
        prefs.edit().putString(CAMERA_PIC, cameravalue).apply()
    }
    fun getCameraPic(): String? {
        return prefs.getString(CAMERA_PIC,"")
    }
    fun setPurposeConsent(purpvalue: Int) {
        prefs.edit().putInt(PURPCONSENT, purpvalue).apply()
    }
    /**
     * Reads 0 until setPurposeConsent stores a value, so 0 cannot be told apart from "never
     * saved".
     */
    fun getPurposeConsent(): Int {
        return prefs.getInt(PURPCONSENT,0)
    }
    fun setConsentStatus(consvalue: Int) {
        prefs.edit().putInt(CONSSTATUS, consvalue).apply()
    }
    /**
     * Same convention as the purpose consent: 0 until the first write.
     */
    fun getConsentStatus(): Int {
        return prefs.getInt(CONSSTATUS,0)
    }
    fun setAdIdValue(idvalue: String?) {
        prefs.edit().putString(SAVEADID, idvalue).apply()
    }
    /**
     * Falls back to ConstantValues.ZEROADID rather than an empty string, both when nothing was
     * stored and after null was stored.
     */
    fun getAdIdValue(): String? {
        return prefs.getString(SAVEADID,ConstantValues.ZEROADID)
    }
    /**
     * This flag is independent of PRODUCT_ID_BOUGHT and PRODUCT_IDSUB_BOUGHT. Setting one purchase
     * key leaves the others unchanged.
     */
    fun setOneTimePurchase(onetimevalue: Boolean) {
        prefs.edit().putBoolean(ONETIMESPURCHASE, onetimevalue).apply()
    }
    fun getOneTimePurchase(): Boolean {
        return prefs.getBoolean(ONETIMESPURCHASE,false)
    }
    fun setSubscriptionPurchase(subsvalue: Boolean) {
        prefs.edit().putBoolean(SUBSPURCHASE, subsvalue).apply()
    }
    fun getSubscriptionPurchase(): Boolean {
        return prefs.getBoolean(SUBSPURCHASE,false)
    }
    fun setDemoAppCount(mainvalue: Int) {
        prefs.edit().putInt(DEMOAPPCOUNT, mainvalue).apply()
    }
    /**
     * Returns 10 until the first write. A fresh install reads 10, and after setDemoAppCount(9) it
     * reads 9.
     */
    fun getDemoAppCount(): Int {
        return prefs.getInt(DEMOAPPCOUNT,10)
    }
    fun setAppstartCount(appstartvalue: Int) {
        prefs.edit().putInt(APPSTART, appstartvalue).apply()
    }
    /**
     * The fallback is 1, not 0, so the first read before any write yields 1.
     */
    fun getAppstartCount(): Int {
        return prefs.getInt(APPSTART,1)
    }
    fun setNotiChannelBackup(notivalue: String?) {
        prefs.edit().putString(NOTIFICATION_CHANNEL, notivalue).apply()
    }
    /**
     * Returns a fixed built-in channel id string until another one is stored.
     */
    fun getNotiChannelBackup(): String? {
        return prefs.getString(NOTIFICATION_CHANNEL,"com.freenotepad.notesapp.coolnote")
    }
    fun setReminderchannel(notivalue: String?) {
        prefs.edit().putString(REMINDER_CHANNEL, notivalue).apply()
    }
    /**
     * Same pattern as the notification channel: a fixed built-in id until overwritten.
     */
    fun getReminderchannel(): String? {
        return prefs.getString(REMINDER_CHANNEL,"com.freenotepad.reminderchannelid")
    }
    fun setAutomaticDarkMode(darkvalue: Boolean) {
        prefs.edit().putBoolean(AUTOMATIC_DARKMODE, darkvalue).apply()
    }
    fun getAutomaticDarkMode(): Boolean {
        return prefs.getBoolean(AUTOMATIC_DARKMODE,true)
    }
    fun setInterstitMainActivityCount(mainvalue: Int) {
        prefs.edit().putInt(MAINCOUNT, mainvalue).apply()
    }
    /**
     * Like the other counters here, this starts at 1 rather than 0.
     */
    fun getInterstitMainActivityCount(): Int {
        return prefs.getInt(MAINCOUNT,1)
    }
    fun setAllowCookies(cookievalue: Boolean) {
        prefs.edit().putBoolean(ALLOWWEBCOOKIES, cookievalue).apply()
    }
    /**
     * Unlike most boolean flags in this class, this one defaults to true.
     */
    fun getAllowCookies(): Boolean {
        return prefs.getBoolean(ALLOWWEBCOOKIES,true)
    }
    fun setGdriveRestoreActive(restorevalue: Boolean) {
        prefs.edit().putBoolean(GDRIVERESTOREBACKUP, restorevalue).apply()
    }
    fun getGdriveRestoreActive(): Boolean {
        return prefs.getBoolean(GDRIVERESTOREBACKUP,false)
    }
    fun setGdriveBackupActive(backupvalue: Boolean) {
        prefs.edit().putBoolean(GDRIVEBACKUPACTIVE, backupvalue).apply()
    }
    fun getGdriveBackupActive(): Boolean {
        return prefs.getBoolean(GDRIVEBACKUPACTIVE,false)
    }
    fun setBackupRingtone(backupringtonevalue: String?) {
        prefs.edit().putString(BACKUPRINGTONE, backupringtonevalue).apply()
    }
    /**
     * Defaults to the string form of Settings.System.DEFAULT_NOTIFICATION_URI, so callers parsing
     * it get the system default notification URI before any choice is saved.
     */
    fun getBackupRingtone(): String? {
        return prefs.getString(BACKUPRINGTONE, Settings.System.DEFAULT_NOTIFICATION_URI.toString())
    }
    fun setSavedRingtone(ringtonevalue: String?) {
        prefs.edit().putString(RINGTONEPREF, ringtonevalue).apply()
    }
    /**
     * Uses the same fallback as getBackupRingtone. Until either is written, both return identical
     * strings.
     */
    fun getSavedRingtone(): String? {
        return prefs.getString(RINGTONEPREF, Settings.System.DEFAULT_NOTIFICATION_URI.toString())
    }
    /**
     * Color.BLACK is the ARGB int 0xFF000000 (-16777216). It is the fallback for the date, content
     * and background colors alike.
     */
    fun getDateColor(): Int {
        return prefs.getInt(DATE_COLOR, Color.BLACK)
    }
    fun setDateColor(value: Int) {
        prefs.edit().putInt(DATE_COLOR, value).apply()
    }
    fun getContentColor(): Int {
        return prefs.getInt(CONTENT_COLOR, Color.BLACK)
    }
    fun setContentColor(value: Int) {
        prefs.edit().putInt(CONTENT_COLOR, value).apply()
    }
    fun setColorsActive(iscolorsactivevalue: Boolean) {
        prefs.edit().putBoolean(COLORS_ACTIVE, iscolorsactivevalue).apply()
    }
    /**
     * Returns false until setColorsActive(true) is stored. The date and content colors keep their
     * stored values whatever this flag says.
     */
    fun isColorsActive(): Boolean {
        return prefs.getBoolean(COLORS_ACTIVE,false)
    }
    fun setFontsActive(isfontsactivevalue: Boolean) {
        prefs.edit().putBoolean(FONTS_ACTIVE, isfontsactivevalue).apply()
    }
    fun isFontsActive(): Boolean {
        return prefs.getBoolean(FONTS_ACTIVE,false)
    }
    /**
     * Stores the string exactly as passed. Passing null clears it, after which getPasswordApp
     * returns the empty string.
     */
    fun setPasswordApp(passwordvalue: String?) {
        prefs.edit().putString(APPPASSWORD, passwordvalue).apply()
    }
    fun getPasswordApp(): String? {
        return prefs.getString(APPPASSWORD, "")
    }
    fun setOnlyBiometricActive(biometricvalue: Boolean) {
        prefs.edit().putBoolean(ONLYBIOMETRIC_ACTIVE, biometricvalue).apply()
    }
    fun getOnlyBiometricActive(): Boolean {
        return prefs.getBoolean(ONLYBIOMETRIC_ACTIVE,false)
    }
    fun setSubPurchased(subpurchasevalue: Boolean) {
        prefs.edit().putBoolean(PRODUCT_IDSUB_BOUGHT, subpurchasevalue).apply()
    }
    /**
     * This key is separate from SUBSPURCHASE, so getSubscriptionPurchase and getSubPurchased can
     * disagree.
     */
    fun getSubPurchased(): Boolean {
        return prefs.getBoolean(PRODUCT_IDSUB_BOUGHT,false)
    }
    fun setPurchased(ispurchasedvalue: Boolean) {
        prefs.edit().putBoolean(PRODUCT_ID_BOUGHT, ispurchasedvalue).apply()
    }
    fun isPurchased(): Boolean {
        return prefs.getBoolean(PRODUCT_ID_BOUGHT,false)
    }

    /**
     * Unlike the method pairs, this is a Kotlin property. Assigning bgColor = x writes through
     * apply() at once, and every read queries the preferences again instead of caching.
     */
    var bgColor: Int
        get() = prefs.getInt(BACKGROUND_COLOR, Color.BLACK)
        set(value) = prefs.edit().putInt(BACKGROUND_COLOR, value).apply()

    fun setInterstitCount(intervalue: Int) {
        prefs.edit().putInt(COUNT_INTERSTIT, intervalue).apply()
    }
    fun getInterstitCount(): Int {
        // Returns 1 until the first setInterstitCount call.
        return prefs.getInt(COUNT_INTERSTIT, 1)
    }
    fun setMotionSensityValue(sensityvalue: Int) {
        prefs.edit().putInt(MOTION_SENSITY_VALUE, sensityvalue).apply()
    }
    fun getMotionSensityValue(): Int {
        // Reads 2 when no sensitivity has been stored.
        return prefs.getInt(MOTION_SENSITY_VALUE,2)
    }
    fun setMotionswitch(switchvalue: Boolean) {
        prefs.edit().putBoolean(MOTION_SWITCH, switchvalue).apply()
    }
    fun getMotionswitch(): Boolean {
        return prefs.getBoolean(MOTION_SWITCH,false)
    }
    fun setDrivingSpeed(speedvalue: Boolean) {
        prefs.edit().putBoolean(DRIVING_SPEED, speedvalue).apply()
    }
    fun getDrivingSpeed(): Boolean {
        return prefs.getBoolean(DRIVING_SPEED,false)
    }
    fun setShowMiles(milesvalue: Boolean) {
        prefs.edit().putBoolean(SHOW_MILES, milesvalue).apply()
    }
    fun getShowMiles(): Boolean {
        return prefs.getBoolean(SHOW_MILES,false)
    }
    fun setShowMaps(mapsvalue: Boolean) {
        prefs.edit().putBoolean(SHOW_MAPS, mapsvalue).apply()
    }
    fun getShowMaps(): Boolean {
        return prefs.getBoolean(SHOW_MAPS,false)
    }
    /**
     * This class offers no setter for this key. It returns false until a boolean is stored under
     * "activate_daynight_pref" in the same default preferences.
     */
    fun getNightDayMode(): Boolean {
        return prefs.getBoolean(NIGHT_DAY, false)
    }
    fun setSyncActive(syncactivvalue: Boolean) {
        prefs.edit().putBoolean(GET_SYNC_ACTIVE, syncactivvalue).apply()
    }
    fun getSyncActive(): Boolean {
        return prefs.getBoolean(GET_SYNC_ACTIVE,false)
    }
    fun setUpdateDBAlways(updatedbvalue: Boolean) {
        prefs.edit().putBoolean(UPDATE_DB_ALWAYS, updatedbvalue).apply()
    }
    fun getUpdateDBAlways(): Boolean {
        // The fallback false means a fresh install reads this flag as off.
        return prefs.getBoolean(UPDATE_DB_ALWAYS,false)
    }
    fun setSdCardActive(sdcardvalue: Boolean) {
        prefs.edit().putBoolean(SD_CARD_VALUE, sdcardvalue).apply()
    }

    fun getSdCardActive(): Boolean {
        return prefs.getBoolean(SD_CARD_VALUE,false)
    }
    fun setGettheTreeUri(treeurivalue: String?) {
        prefs.edit().putString(TREE_URI_VALUE, treeurivalue).apply()
    }

    /**
     * The empty string, not null, is what this returns when no tree URI is saved or after null was
     * stored. Callers need an emptiness check.
     */
    fun getGettheTreeUri(): String? {
        return prefs.getString(TREE_URI_VALUE, "")
    }

    fun setSyncUri(syncurivalue: String?) {
        prefs.edit().putString(GET_SYNC_URI, syncurivalue).apply()
    }

    fun getSyncUri(): String? {
        // Follows the same empty-string convention as getGettheTreeUri.
        return prefs.getString(GET_SYNC_URI, "")
    }

    fun setGdriveFileID(gdrivevalue: String?) {
        prefs.edit().putString(GDRIVE_FILEID, gdrivevalue).apply()
    }

    /**
     * Also returns the empty string until a file id is stored, and again after
     * setGdriveFileID(null).
     */
    fun getGdriveFileID(): String? {
        return prefs.getString(GDRIVE_FILEID, "")
    }
}
