/*
 * Presents three subscription plans (monthly, three months, yearly). Each plan button is filled
 * with the price reported by a billing helper, and a tap starts a purchase for that plan's product
 * id unless the stored preferences already mark premium as purchased. The activity hands itself to
 * the helper as its PriceInfo listener, so the helper's product list callback arrives in
 * theProductsList and rewrites the button labels. The purchased flag read by the buttons is
 * recomputed by checkPurchase on every resume. It is recomputed again when leaving through the
 * home or back buttons, where the billing connection is also ended.
 */
package com.brararix.medizinappprof.premiumversion

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.billing.BillingHelperSubscriptionSubsPref
import com.brararix.medizinappprof.billing.BillingHelperSubscriptionSubsPrefMultiSKUS
import com.brararix.medizinappprof.billing.PriceInfo
import com.brararix.medizinappprof.databinding.ActivityPremiumSubscriptionMultiNeuBinding
import com.brararix.medizinappprof.utils.Prefs
import es.dmoral.toasty.Toasty

class SubscriptionActivityMulti : AppCompatActivity(),PriceInfo{

    private lateinit var binding : ActivityPremiumSubscriptionMultiNeuBinding

    private var billingHelperSubscriptionSubsPref: BillingHelperSubscriptionSubsPref? = null
    private var menu: Menu? = null

    private var billingHelperSubscriptionSubsPrefMultiSKUS: BillingHelperSubscriptionSubsPrefMultiSKUS? = null

    private lateinit var mContext : Context
    /**
     * Holds this same activity, so helper callbacks through PriceInfo land in the overrides below.
     */
    private lateinit var priceInfo: PriceInfo

    private lateinit var prefs : Prefs

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityPremiumSubscriptionMultiNeuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mContext = this
        prefs = Prefs(mContext)
        priceInfo = this


        // The activity is passed as both context and listener; prices arrive later through
        // theProductsList, not as a return value.
        billingHelperSubscriptionSubsPrefMultiSKUS = BillingHelperSubscriptionSubsPrefMultiSKUS(mContext,this, priceInfo)

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)





        // Opens the subscription management page through whatever app handles ACTION_VIEW; no
        // purchase state is read or changed here.
        binding.managesubsbutton.setOnClickListener {
            val url = "https://play.google.com/store/account/subscriptions"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }







        // Each plan button checks the purchased flag first; when it is true, no billing flow
        // starts and only an info toast is shown. The three buttons differ only in the product id
        // string resource they pass.
        binding.premiumbuttonmonthly.setOnClickListener{
            if (!prefs.isPurchased()) {
                billingHelperSubscriptionSubsPrefMultiSKUS?.purchaseProduct(resources.getString(R.string.product_id_subscribe_monthly))
            }else{
                Toasty.info(mContext, getString(R.string.premium_already_bought),   Toast.LENGTH_LONG).show()
            }
        }

        binding.premiumbuttonthreemonths.setOnClickListener{
            if (!prefs.isPurchased()) {
                billingHelperSubscriptionSubsPrefMultiSKUS?.purchaseProduct(resources.getString(R.string.product_id_subscribe_threemonth))
            }else{
                Toasty.info(mContext, getString(R.string.premium_already_bought),   Toast.LENGTH_LONG).show()
            }
        }

        binding.premiumbuttonyearly.setOnClickListener{
            if (!prefs.isPurchased()) {
                billingHelperSubscriptionSubsPrefMultiSKUS?.purchaseProduct(resources.getString(R.string.product_id_subscribe_yearly))
            }else{
                Toasty.info(mContext, getString(R.string.premium_already_bought),   Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * Only logs; the prices shown on the buttons come from theProductsList.
     */
    override fun ThePurchaseInfo(sku: String, price: String?) {


        Log.e("MAlert"," The PurchaseInfo is called ")

    }


    override fun theSKUList(skulist: List<SkuDetails>) {
    }

    override fun theProductsList(skulist: List<ProductDetails>) {
        if (skulist.isEmpty()) {
            Log.e("MAlert"," theSKUList is empty or null")
        }
        if (skulist.isNotEmpty()) {
            Log.e("MAlert"," theSKUList is not null and size is "+skulist.size)
            for (i in skulist.indices) {
                Log.e("MAlert"," S is $i")

                // The first subscription offer's first pricing phase supplies the displayed price;
                // a null anywhere in the safe-call chain leaves price null.
                val pricingPhase = skulist[i].subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)

                val price = pricingPhase?.formattedPrice

                Log.e("MAlert", "When SKU called  and SKU is " + skulist[i].productId)
                // Product ids are compared with string resources, and an id matching none of the
                // three plans changes no button. For example, a yearly product sets the yearly
                // button to its label, a space and the formatted price.
                if (skulist[i].productId == resources.getString(R.string.product_id_subscribe_monthly)) {
                    Log.e("MAlert", " The price monthly is $price")
                    binding.premiumbuttonmonthly.text = resources.getString(R.string.subscription_multi_monthly) + " " + price
                } else if(skulist[i].productId == resources.getString(R.string.product_id_subscribe_threemonth)){
                    Log.e("MAlert", " The price threemonth is $price")
                    binding.premiumbuttonthreemonths.text = resources.getString(R.string.subscription_multi_threemonth) + " " + price
                } else if(skulist[i].productId == resources.getString(R.string.product_id_subscribe_yearly)){
                    Log.e("MAlert", " The price yearly is $price")
                    binding.premiumbuttonyearly.text = resources.getString(R.string.subscription_multi_yearly) + " " + price
                }
            }
        } else {
            Log.e("MAlert"," SKU Detailist is emptry")
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume builds a new helper with the same context and listener before the purchased
        // flag is refreshed.
        billingHelperSubscriptionSubsPrefMultiSKUS = BillingHelperSubscriptionSubsPrefMultiSKUS(mContext,this, priceInfo)

        checkPurchase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_premium_subs, menu)
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation refreshes the purchased flag, ends the billing connection, then finishes,
        // returning true to mark the item handled.
        if (item.itemId == android.R.id.home) {
            Log.e("MAlert", " home button called")
            checkPurchase()
            billingHelperSubscriptionSubsPrefMultiSKUS?.endConnection()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The base call runs first, then the flag refresh and connection shutdown.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        checkPurchase()
        Log.e("MAlert"," OnBackPressed called")
        billingHelperSubscriptionSubsPrefMultiSKUS?.endConnection()

    }


    // Premium counts as purchased if either a subscription or a one-time purchase exists
    fun checkPurchase(){

        // Either stored flag being true is enough; for example, subscription false and one-time
        // true gives purchased true. Only both false clears it.
        if (prefs.getSubscriptionPurchase() || prefs.getOneTimePurchase()){
            prefs.setPurchased(true)
        }else{
            prefs.setPurchased(false)
        }

    }

    companion object {

    }

}
