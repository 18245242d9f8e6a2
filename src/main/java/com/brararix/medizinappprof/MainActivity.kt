/*
 * Shows the app's stored events in a list and decides whether tapping a row or the add action
 * opens the editor directly, or first goes through a trial dialog that uses up a demo count.
 * Opening an entry is free when the purchase flag in Prefs is set, or when CheckConsent reports
 * that ads are serving. onCreate builds the helpers, asks for runtime permissions and prepares
 * banner and interstitial ads for users who have not purchased. onStart reloads the list from the
 * database, and onResume resumes the banner, re-queries purchases and repeats the update check.
 * Prefs holds the state shared by the handlers: the purchase flag, the remaining demo count and
 * the interstitial counter.
 */
package com.brararix.medizinappprof

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toolbar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.google.ads.consent.ConsentForm
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.brararix.medizinappprof.admobstuff.AdmobAdsAdaptive
import com.brararix.medizinappprof.admobstuff.GetAdInfo
import com.brararix.medizinappprof.admobstuff.InterstitAdvertising
import com.brararix.medizinappprof.billing.BillingHelperSubscriptionSubsPrefMultiSKUS
import com.brararix.medizinappprof.billing.PriceInfo
import com.brararix.medizinappprof.configs.ConstantValues
import com.brararix.medizinappprof.constentstuff.CheckConsent
import com.brararix.medizinappprof.constentstuff.ConsentFunctions
import com.brararix.medizinappprof.databinding.ActivityMainBinding
import com.brararix.medizinappprof.model.Event
import com.brararix.medizinappprof.model.EventsAdapter
import com.brararix.medizinappprof.premiumversion.SubscriptionActivityMulti
import com.brararix.medizinappprof.utils.Permissions
import com.brararix.medizinappprof.utils.Prefs

import `in`.myinnos.inappupdate.InAppUpdate

/**
 * Implements PriceInfo so the activity can pass itself to the billing helper as the listener for
 * product and price results.
 */
class MainActivity : AppCompatActivity(), PriceInfo {
    private lateinit var app: MedicineAlertApp
    private var list: ListView? = null
    /**
     * Rebuilt on every refresh; it starts empty so the adapter never receives null.
     */
    private var data: Array<Event> = arrayOf()
    private var adapter: EventsAdapter? = null

    //member helper to detect Internet connection
    var cd: ConnectionDetector? = null
    var isInternetPresent = false
    private lateinit var context: Context
    private var toolbar: Toolbar? = null
    private lateinit var prefs: Prefs
    private var consentFunctions: ConsentFunctions? = null
    private lateinit var checkConsent: CheckConsent
    private lateinit var getAdInfo: GetAdInfo
    private lateinit var priceInfo: PriceInfo
    private var admobAdsAdaptive: AdmobAdsAdaptive? = null
    private var interstitAdvertising: InterstitAdvertising? = null
    private var mInterstitial: InterstitialAd? = null
    private var form: ConsentForm? = null
    private lateinit var billingHelperSubscriptionSubsPrefMultiSKUS: BillingHelperSubscriptionSubsPrefMultiSKUS
    /**
     * These flags record which permission request is in flight, so the shared result callback
     * knows what to do next; a flag stays true if the grant is refused.
     */
    private var permwrite = false
    private var permnotification = false
    private var permrestore = false
    private var permaudio = false
    private lateinit var binding: ActivityMainBinding
    private lateinit var appUpdateManager: AppUpdateManager


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("[Create]", " MainActivity")
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        context = this
        prefs = Prefs(context)
        // The activity itself is the PriceInfo passed to the billing helper below.
        priceInfo = this

        setSupportActionBar(binding.toolbar)
        getAdInfo = GetAdInfo(context)
        getAdInfo.getAdId()

        //Create an App Update manager
        appUpdateManager = AppUpdateManagerFactory.create(context)
        // Starts an immediate-update check with the Play update manager; onResume calls the resume
        // counterpart so an update that was interrupted can continue.
        InAppUpdate.setImmediateUpdate(appUpdateManager, this)

        billingHelperSubscriptionSubsPrefMultiSKUS = BillingHelperSubscriptionSubsPrefMultiSKUS(
            context,this, priceInfo)
        checkNotification()
        // From R onward the helper reports write access as already available; only devices from M
        // up to below R request the storage permissions at runtime.
        if (Permissions.writePermissionoverR(context)) {
            Log.e("MAlert", " Permission is true because >= R")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!Permissions.hasPermissions(
                    context,
                    *Permissions.PERMISSIONS
                )
            ) {
                // Set before launching so the result callback can tell this request apart from the
                // notification request.
                permwrite = true
                requestMultiplePermissions.launch(
                    Permissions.PERMISSIONS
                )
            }
        }

        // The Application subclass owns the database manager that refresh reads.
        app = application as MedicineAlertApp
        list = findViewById(R.id.list)
        // The adapter supplies id as the event's id. Users who have not purchased and are not
        // being served ads go through the trial dialog, which may use up a demo count; everyone
        // else goes straight to the editor.
        list!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, id ->
            Log.e("MAlert", " Listview onclickitem clicked")
            if (!prefs.isPurchased()) {
                if(!checkConsent.AdsAreServing()) {
                    showTrialDialog(prefs.getDemoAppCount(), id.toInt())
                }else {
                    val intent = Intent(this@MainActivity, EditEventActivity::class.java)
                    intent.putExtra("event_id", id)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(this@MainActivity, EditEventActivity::class.java)
                intent.putExtra("event_id", id)
                startActivity(intent)
            }
        }




        // checkConsent is assigned after the click listener is installed, but the listener and the
        // menu handlers only run after onCreate returns, so the lateinit field is set by then.
        checkConsent = CheckConsent(this, context)
        consentFunctions = ConsentFunctions(context)
        // Users who have purchased skip consent checks and ad setup entirely, so admobAdsAdaptive
        // and interstitAdvertising stay null for them.
        if (!prefs.isPurchased()) {
            //check if user is in Europe

            if (checkConsent.IsUserinEurope()) {
                //user is in europe maybe consent form is needed
                checkConsent.initConsentCheck()
                Log.e("MAlert", "User is in europe")
            }

            if (!checkConsent.IsUserinEurope()) {
                prepareAdmobBanner()
                prepareinterstitial()
            } else {
                if (checkConsent.AdsAreServing()) {
                    prepareAdmobBanner()
                    prepareinterstitial()
                } else {
                    prepareAdmobBanner()
                    prepareinterstitial()
                }
            }
            if (!checkConsent.AdsAreServing()) {
                Log.e("CONSENTSTUFF", " Ads are not serving")
            } else {
                Log.e("CONSENTSTUFF", " Ads are serving OK")
            }
        } else {
            Log.e("MAlert", " MainActivity App is Purchased")
        }


        //Check if ads are personalized
        if (checkConsent.IsUserinEurope()) {
            if (prefs.getAdIdValue() == ConstantValues.ZEROADID) {
                prefs.getPurposeConsent()
            }
        }

        if (checkConsent.canShowPersonalizedAds(context)) {
            Log.e("MAlert", "CanshowPersonalized ads is true ")
        }
    }



    override fun  onCreateOptionsMenu( menu :  Menu ) : Boolean {
        val inflater : MenuInflater = getMenuInflater()
        inflater.inflate( R.menu.main, menu )
        return  super.onCreateOptionsMenu( menu )
    }



    override  fun  onOptionsItemSelected( item :  MenuItem )  :  Boolean  {
        val id : Int = item.getItemId()
        when (id) {
            // An event_id of -1 is what the add action sends, in place of an existing row id; it
            // passes through the same purchase and trial gate as a list tap.
            R.id.action_add -> if (!prefs.isPurchased())
                if(!checkConsent.AdsAreServing()) {
                    showTrialDialog(prefs.getDemoAppCount(), -1)
                }else{
                    val intent : Intent = Intent ( this@MainActivity, EditEventActivity::class.java )
                    intent.putExtra( "event_id", -1 )
                    this.startActivity( intent )
                }

            else {
                val intent : Intent = Intent( this@MainActivity, EditEventActivity::class.java )
                intent.putExtra( "event_id", -1 )
                this.startActivity( intent )
            }
            R.id.action_about -> {
                val intent : Intent = Intent( this, AboutActivity::class.java )
                this.startActivity( intent )

            }
            // With the ZEROADID ad id, the user is sent to the system ads privacy settings;
            // otherwise the consent form is loaded again so the choice can be changed.
            R.id.action_consent -> {
                if (checkConsent.IsUserinEurope()) {
                    //if user has no ad id not personalized ads set personalized first
                    if (prefs.getAdIdValue() == ConstantValues.ZEROADID) {
                        startActivity( Intent( "com.google.android.gms.settings.ADS_PRIVACY" ))
                    }else{
                        //if user has personalized ads check for consent change
                        checkConsent.loadFormoptionsfromUserlink()
                    }


                }
            }
            else -> return  super.onOptionsItemSelected( item )

        }
        // Every handled item reports true; only unmatched ids go to the superclass.
        return  true
    }



    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState)
    }




    override fun onStart() {
        super.onStart()
        // Reloading on every start lets changes saved in EditEventActivity appear when the user
        // comes back.
        refresh()
    }



    override fun onStop() {
        super.onStop()
    }

    fun refresh() {
        // A null result from the database becomes an empty array, which shows an empty list.
        data = app.databaseManager.allEvents ?: arrayOf()
        adapter = EventsAdapter(this, R.layout.event_item, data)
        // A new adapter is built each time rather than updating the old one, so the list always
        // mirrors the current array.
        list!!.adapter = adapter
    }



    override fun onKeyDown(keyCode : Int, event : KeyEvent ) : Boolean {
        var retValue = false
        // Back is consumed and replaced by an exit confirmation, so the default back handling
        // never finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertMessage( this, R.drawable.ic_launcher, resources.getString( R.string.exitapp ), resources.getString( R.string.exitapp1 ) )
            retValue = true
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is only logged, and retValue stays false, so the system can still process the
            // key.
            Log.e( "KeycodeMenu", "clicked" )
        } else {
            retValue = super.onKeyDown( keyCode, event )
        }
        return retValue
    }


    /**
     * The dialog cannot be cancelled, so the user must pick a button: the negative button,
     * labelled with the yes string, finishes the activity, and the positive button, labelled no,
     * just closes the dialog.
     */
    private fun showAlertMessage( context : Context, icon : Int, title : String, message : String ) {
        val  builder : AlertDialog.Builder =  AlertDialog.Builder( context, R.style.AlertDialogThemeMaterialDark  )
        builder.setIcon( icon )
        builder.setMessage( message )
                .setCancelable( false )
                .setNegativeButton( resources.getString( R.string.exitappyes ),
                        DialogInterface.OnClickListener({ _, _ ->
                            finish()
                        }))
                .setPositiveButton( resources.getString( R.string.exitappno ),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                        })
        val alert : AlertDialog = builder.create()
        alert.setTitle( title )
        alert.show()
    }

    override fun onPause() {
        super.onPause()
        // The banner exists only when prepareAdmobBanner ran, so purchased users skip this call.
        if (admobAdsAdaptive != null) admobAdsAdaptive!!.pause()
    }


    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy so its view is released while the
        // activity still exists.
        if (admobAdsAdaptive != null) admobAdsAdaptive!!.destroy()
        super.onDestroy()
    }

    /**
     * The banner helper is given the binding's container view, so it needs binding to be inflated
     * first.
     */
    fun prepareAdmobBanner() {
        Log.e("Prepare admob", "called")
        admobAdsAdaptive = AdmobAdsAdaptive(context, binding.adViewContainer)
        admobAdsAdaptive!!.prepareAdmobBanner()

    }
    fun prepareinterstitial() {
        interstitAdvertising = InterstitAdvertising(this, context)
    }

    override fun onResume() {
        super.onResume()
        if (admobAdsAdaptive != null) admobAdsAdaptive!!.resume()
        // Purchases are queried on every resume, so a purchase made in SubscriptionActivityMulti
        // is seen when the user returns here.
        billingHelperSubscriptionSubsPrefMultiSKUS.queryPurchases()
        billingHelperSubscriptionSubsPrefMultiSKUS.checkPurchase()

        //Check updates
        InAppUpdate.setImmediateUpdateOnResume(appUpdateManager, this)
    }



    /**
     * Only API 33 and above need a runtime notification permission. If it is already granted, the
     * exact-alarm check runs at once; otherwise an explanation dialog comes first, and the
     * exact-alarm check waits until the grant arrives in the result callback.
     */
    fun checkNotification() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            //check if notification permission is granted
            if (!Permissions.hasPermissions(this, *Permissions.PERMISSIONSNOTIFICATION)) {
                showNotificationsDialog(
                    context, resources.getString(R.string.attention_title),
                    resources.getString(R.string.attention_summary)
                )
            }else{
                Permissions.checkExactAlarm(context, this)
            }
        }
    }

    /**
     * The request is only launched from the OK handler, after the explanation has been read; the
     * permission is checked again at that moment in case it was granted meanwhile.
     */
    fun showNotificationsDialog(mContext: Context, theTitle: String, theMessage: String) {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.AlertDialogThemeMaterialDark)
        builder.setTitle(theTitle)
            .setMessage(theMessage)
            .setIcon(R.drawable.alertlogo)
            .setCancelable(false)
        builder.setPositiveButton(mContext.getString(R.string.string_ok)) { dialog, which ->
            dialog.dismiss()
            if (!Permissions.hasPermissions(
                    this, *Permissions.PERMISSIONSNOTIFICATION
                ))
            {
                this@MainActivity.permnotification = true
                requestMultiplePermissions.launch(
                    Permissions.PERMISSIONSNOTIFICATION
                )
            }
        }

        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity is started,
     * which registerForActivityResult requires. The callback is shared by the storage and
     * notification requests; the perm flags tell which one is answering, and only a notification
     * grant moves on to the exact-alarm check.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            // the last reported permission decides
            var granted = false
            for ((key, value) in permissions) {
                Log.e("DEBUG", "$key = $value")
                granted = value
            }
            if (permwrite && granted) {
                permwrite = false
            }
            if (permnotification && granted) {
                permnotification = false
                Permissions.checkExactAlarm(context, this)
            }
        }

    /**
     * remainingcoins is the demo count read from Prefs, and theid is the event to open, or -1 for
     * a new one. If building or showing the dialog throws, the exception is printed and no dialog
     * is shown.
     */
    fun showTrialDialog(remainingcoins: Int, theid: Int) {


        try {
            val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setTitle(R.string.free_trial_version)
                .setMessage(
                    java.lang.String.format(
                        resources.getString(R.string.free_trial_info),
                        remainingcoins
                    )
                )
                .setIcon(R.drawable.alert_icon)
                .setCancelable(false)

            // Offers the ads, pro-version and basic-app choices instead of spending a demo use.
            builder.setNegativeButton(
                resources.getString(R.string.trial_options)) { dlg, which ->
                    customdialog()
                     //closes the dialog
                    dlg.dismiss()
            }

            // Example: with remainingcoins at 3, OK opens the editor and stores 2. With the
            // interstitial counter at 5 the ad is shown and the counter goes back to 1, while
            // values 1 to 4 are only incremented, so an ad follows every fifth confirmed use. At
            // 0, OK only closes the dialog.
            builder.setPositiveButton(resources.getString(R.string.string_ok)
            ){ dlg, which ->
                if (remainingcoins > 0) {
                    val intent: Intent =
                        Intent(this@MainActivity, EditEventActivity::class.java)
                    intent.putExtra("event_id", theid)
                    this@MainActivity.startActivity(intent)
                    prefs.setDemoAppCount(remainingcoins - 1)
                    if (prefs.getInterstitCount()>4){
                        if (interstitAdvertising != null) {
                            interstitAdvertising!!.showInterstitial()
                        }
                        prefs.setInterstitCount(1)
                    }else{
                        prefs.setInterstitCount(prefs.getInterstitCount() + 1)
                    }

                    dlg.dismiss()
                } else {
                    dlg.dismiss()
                }
            }
            val alert: androidx.appcompat.app.AlertDialog = builder.create()
            alert.show()
        }catch (e: Exception){
            e.printStackTrace()
        }

    }


    /**
     * The layout is set before show, and the buttons are looked up afterwards in the dialog's own
     * view tree. The dialog can be cancelled, and the basic-app button just closes it.
     */
    fun customdialog() {
        val dialog = Dialog(this, R.style.UploadDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.consent_dialog_layout)
        dialog.setCancelable(true)
        dialog.show()
        val textTitle = dialog.findViewById<TextView>(R.id.textTitle)
        val textDesc = dialog.findViewById<TextView>(R.id.textDesc)
        val showadsbutton = dialog.findViewById<MaterialButton>(R.id.showadsbutton)
        val proversionbutton = dialog.findViewById<MaterialButton>(R.id.proversionbutton)
        val basicappbutton = dialog.findViewById<MaterialButton>(R.id.basicappbutton)
        if (checkConsent.IsUserinEurope()) {
            //if user has no ad id not personalized ads set personalized first
            if (prefs.getAdIdValue() == ConstantValues.ZEROADID) {
                // Under the same condition that sends the user to the ads privacy settings, the
                // button label changes to ask for personalized ads to be enabled.
                showadsbutton.text = resources.getString(R.string.enable_person_ads)
            }
        }



        // Mirrors the consent menu action: for users outside Europe the button only closes the
        // dialog.
        showadsbutton.setOnClickListener {
            dialog.dismiss()
            if (checkConsent.IsUserinEurope()) {
                //if user has no ad id not personalized ads set personalized first
                if (prefs.getAdIdValue() == ConstantValues.ZEROADID) {
                    startActivity( Intent( "com.google.android.gms.settings.ADS_PRIVACY" ))
                }else{
                    //if user has personalized ads check for consent change
                    checkConsent.loadFormoptionsfromUserlink()
                }


            }
        }
        proversionbutton.setOnClickListener {
            dialog.dismiss()
            val intent: Intent =
                Intent(this, SubscriptionActivityMulti::class.java)
            // CLEAR_TOP removes any activities above an existing SubscriptionActivityMulti instead
            // of stacking a second one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        basicappbutton.setOnClickListener { dialog.dismiss() }
}



    companion object {
        const val PERMISSION_WRITE_STORAGE = 29
    }

    /**
     * The billing helper delivers product, SKU and price results here; the bodies do nothing with
     * them, so this screen only relies on the purchase state stored in Prefs.
     */
    override fun theProductsList(skulist: List<ProductDetails>) {
    }

    override fun theSKUList(skulist: List<SkuDetails>) {
    }

    override fun ThePurchaseInfo(sku: String, price: String?) {
    }
}
