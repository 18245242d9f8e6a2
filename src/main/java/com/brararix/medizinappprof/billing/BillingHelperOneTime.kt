/*
 * Wraps a Google Play Billing client for one in-app product whose id is passed in, and stores in
 * Prefs whether a non-consumable version of it is owned. Construction builds the product query and
 * opens the connection. Once setup reports OK, product details are fetched, the price is handed to
 * PriceInfo, and existing purchases are checked. purchaseProduct starts a purchase only after
 * details have loaded, and its result returns through onPurchasesUpdated. There, non-consumable
 * purchases are acknowledged and recorded, and consumable ones are consumed. This object is the
 * listener for purchase, acknowledge, consume and details callbacks, so flows started here and by
 * queryPurchases share that handling.
 */
package com.brararix.medizinappprof.billing

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.utils.Prefs

import es.dmoral.toasty.Toasty

/**
 * mContext must not be null, because init dereferences it with !!. The consumable flag chooses
 * between acknowledge-and-record and consume for every matching purchase.
 */
class BillingHelperOneTime (private val mContext: Context?, activity: Activity, sku:String, consumable: Boolean
, priceInfo:PriceInfo) : PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener,
    ProductDetailsResponseListener {
    /**
     * Stays null until setupBillingClient runs from init, so the null checks below only matter
     * before that point.
     */
    private var mBillingClient: BillingClient? = null
    private val prefs: Prefs
    private var context: Context? = null
    /**
     * Filled by initBilling with one INAPP entry per id in oneTimeProductsList, and each call
     * appends again.
     */
    private var skuList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
    /**
     * In the shown code this holds only the constructor's sku, so every loop over it runs once per
     * call to initBilling.
     */
    private val oneTimeProductsList: MutableList<String> = ArrayList()
    private var theactivity: Activity
    /**
     * Empty until a details query returns OK. purchaseProduct does nothing while it is empty.
     */
    private var productsDetailsList: List<ProductDetails> = ArrayList()
    private var res: Resources
    private var getthePriceInfo: PriceInfo
    private var skuname: String
    private var isconsumable: Boolean

    /**
     * Context and prefs must be assigned before initBilling, because setupBillingClient and the
     * callbacks dereference them.
     */
    init {
       this.context = mContext
       this.theactivity = activity
       this.prefs = Prefs(this.context!!)
       this.skuname = sku
       this.isconsumable = consumable
       this.res = this.context!!.resources
       this.getthePriceInfo = priceInfo
       initBilling()
    }

    fun initBilling(){
        oneTimeProductsList.add(skuname)


        // Builds one product entry per id, all typed INAPP to match the purchase queries.
        for (t in oneTimeProductsList.indices){
            skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(oneTimeProductsList[t])
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build())
        }

        // Returns before the connection is set up. The details and purchase queries run later, in
        // the setup callback.
        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        // setListener(this) routes every purchase-flow result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context!!)
            .enablePendingPurchases()
            .setListener(this).build()

        if (mBillingClient != null) {
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Details and purchases are queried only when setup returns OK. Any other code
                    // leaves productsDetailsList empty, which keeps purchaseProduct from starting.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        getAvailableProducts()
                        queryPurchaseList()
                    }

                }

                // Only logs the disconnect; nothing here restarts the connection.
                override fun onBillingServiceDisconnected() {
                    Log.e("MAlert", "onBillingServiceDisconnected")
                }
            })
        }
    }

    fun queryPurchaseList(){
        if (mBillingClient != null){

            mBillingClient!!.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ){bresult, list->
                checkPurchase(bresult,list)
            }
        }
    }

    /**
     * Recomputes the non-consumable flag from the owned purchases. The flag is cleared first and
     * set again only if an acknowledged purchase matches. For example, an empty list leaves it
     * false, so a purchase no longer returned by the query clears ownership.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>){

        if (!isconsumable){
            prefs.setOneTimePurchase(false)
        }



        if (list.isNotEmpty()) {
                for (purchase in list) {

                    if (purchase.isAcknowledged) {
                        // Only the first product id of each purchase is compared.
                        val sku: String = purchase.products[0]
                        for (t in oneTimeProductsList.indices) {
                            // This is a substring test. A stored id "pro_full" matches a purchase
                            // for "pro", and an exact id matches too.
                            if (oneTimeProductsList[t].contains(sku)){
                                Log.e("MAlert", " Product one time purchase is found and purchased")
                                if (!isconsumable){
                                    prefs.setOneTimePurchase(true)
                                }

                            }

                        }
                    }

                }
                if (!isconsumable){
                    if (!prefs.getOneTimePurchase()){
                    }
                }
            }

    }

    /**
     * Re-queries owned INAPP purchases and finishes any that are PURCHASED and match.
     * Unacknowledged non-consumables are acknowledged and recorded, and consumables are consumed.
     * Already acknowledged non-consumables are left alone here, since checkPurchase records them.
     */
    fun acknowledgeUnacknowledgedPurchases() {
        if (mBillingClient != null) {

            mBillingClient!!.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            ){bresult, list->

                if (list.isNotEmpty()) {
                    for (purchase in list) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val sku: String = purchase.products[0]
                            for (t in oneTimeProductsList.indices) {
                                Log.e("MAlert", " OneTimeProduct is purchased")

                                if (oneTimeProductsList[t].contains(sku)){
                                    if (!isconsumable) {
                                        Log.e("MAlert", " Product onetimepurchase is purchased")
                                        if (!purchase.isAcknowledged) {
                                            Log.e(
                                                "MAlert",
                                                " Product purchaseonetime is purchased but not acknowledged"
                                            )
                                            val acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.purchaseToken)
                                                    .build()

                                            // The outcome arrives in
                                            // onAcknowledgePurchaseResponse. applyPurchase runs
                                            // right away without waiting for it.
                                            mBillingClient!!.acknowledgePurchase(
                                                acknowledgePurchaseParams,
                                                this
                                            )


                                            applyPurchase(purchase)
                                        }

                                    } else {
                                        consumePurchase(purchase)
                                    }
                                }


                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Handles only the query from getAvailableProducts, because purchaseProduct passes its own
     * lambda. The price is reported only for the product whose id equals
     * R.string.product_id_purchase. It is null when the product has no one-time offer details.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            productsDetailsList = productDetailsList
            if (productDetailsList.isNotEmpty()) {
                for (t in productsDetailsList.indices) {
                    val price =
                        productsDetailsList[t].oneTimePurchaseOfferDetails?.formattedPrice


                    if (res.getString(R.string.product_id_purchase) == productsDetailsList[t].productId) {

                        Log.e("MAlert", " The price for onetime purchase is is " + price)
                        // An exception from the PriceInfo callback is printed, so the loop still
                        // reaches the remaining products.
                        try{
                            getthePriceInfo.ThePurchaseInfo(productsDetailsList[t].productId, price)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }


                    }


                }
            }else{
                Log.e("MAlert", " theOneTimeSKUList is empty or null")
            }
        }
    }

    private fun getAvailableProducts() {

        // This is called from the OK setup callback, so the client is normally ready. If it is
        // not, no details are requested.
        if (mBillingClient!!.isReady) {
            val params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
            mBillingClient!!.queryProductDetailsAsync(params, this)
        }
    }

    /**
     * A cancellation and any other failure show the same message. An OK code with a null list also
     * lands in the last branch.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {

        Log.e("MAlert", "on purchase updated called")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null
        ) {

            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toasty.error(
                context!!,
                res.getString(R.string.sub_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toasty.error(
                context!!,
                res.getString(R.string.sub_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only PURCHASED purchases are processed. Pending ones pass through without changing the flag
     * or being consumed.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("MAlert", " Handle purchase called")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!isconsumable) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)


                }
                // Runs whether or not the purchase was already acknowledged, so the flag is set on
                // every successful purchase result.
                applyPurchase(purchase)

            } else {
                consumePurchase(purchase)
            }
        } else {
            if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            }
        }
    }

    /**
     * Shown only when acknowledgement returns OK, using Toasty's error style with the success
     * text.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Toasty.error(
                context!!,
                res.getString(R.string.inapp_purchase_success),
                Toast.LENGTH_LONG
            ).show()


        }
    }

    /**
     * Only ever sets the flag to true, when the purchase's first product id matches. Clearing it
     * is left to checkPurchase.
     */
    private fun applyPurchase(purchase: Purchase) {


            val sku: String = purchase.products[0]
            for (t in oneTimeProductsList.indices) {
                if (oneTimeProductsList[t].contains(sku)) {

                    Log.e("MAlert", "The OneTimeProduct is purchased and setting purchase to true ")

                    prefs.setOneTimePurchase(true)
                }
            }
            prefs.getOneTimePurchase()



    }

    /**
     * The result is reported to onConsumeResponse. If the client is null, nothing is sent.
     */
    fun consumePurchase(purchase: Purchase) {



        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        if (mBillingClient != null) {
            mBillingClient!!.consumeAsync(consumeParams, this)
        }
    }

    /**
     * Only logs success. Consumable products never change the Prefs flag.
     */
    override fun onConsumeResponse(
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e("MAlert", " Purchase sucessfully consumed ")

        }
    }



    /**
     * Entry point for callers to finish purchases that were left unacknowledged or unconsumed.
     */
    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }

    /**
     * The client reference is kept after ending the connection. Later calls would use the closed
     * client unless a new helper is created.
     */
    fun endConnection() {
        if (mBillingClient != null) {
            mBillingClient!!.endConnection()
        }
    }

    private var mLastPurchaseClickTime: Long = 0

    /**
     * Needs a successful initial details load, then queries details again for the given sku, which
     * does not have to be the constructor's id. The first returned product launches the billing
     * flow on the stored activity, and the outcome comes back through onPurchasesUpdated.
     */
    fun purchaseProduct(sku:String) {



        if (productsDetailsList.isNotEmpty()) {
            val productDetailsParamsList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )

            val params =
                QueryProductDetailsParams.newBuilder().setProductList(productDetailsParamsList)


            mBillingClient!!.queryProductDetailsAsync(
                params.build()
            ) { billingResult, productDetailsList ->
                // A failed query delivers no product to launch the flow with
                if (productDetailsList.isNotEmpty()) {
                    val productDetails = productDetailsList[0]
                    val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
                    val oneTimePurchaseOfferDetails = productDetails.oneTimePurchaseOfferDetails

                    // The flow is built from the product details alone, one entry for the single
                    // product.
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )


                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    mBillingClient!!.launchBillingFlow(theactivity, billingFlowParams)
                }

            }

        }



    }

    private fun applyUpgrades() {
    }
}
