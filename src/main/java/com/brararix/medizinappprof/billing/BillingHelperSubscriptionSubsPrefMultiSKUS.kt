/*
 * Keeps a flag in Prefs telling whether one of three subscription products, whose ids come from
 * string resources, is owned, and starts their purchase flow. Construction connects to Google Play
 * Billing. Once setup reports OK, it loads the products' details and queries owned subscriptions.
 * The details go to PriceInfo on the UI thread and are kept for purchaseProduct. Purchases made
 * through the flow come back to onPurchasesUpdated, which acknowledges new ones and sets the flag.
 * checkPurchase folds that flag and the one-time flag into the overall purchased flag, so it
 * reflects only updates that finished before it runs.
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
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.utils.Prefs

import es.dmoral.toasty.Toasty

/**
 * Billing helper for the three subscriptions (monthly, three months, yearly). The subscription
 * flag in Prefs is true while one of the three is bought and acknowledged.
 */
class BillingHelperSubscriptionSubsPrefMultiSKUS(mContext: Context?, activity: Activity, priceInfo: PriceInfo) :
    PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Must be non-null: init and later calls use !!, so a null context throws during construction.
     */
    private var context: Context? = mContext
    private var theactivity: Activity
    private var getthePriceInfo: PriceInfo

    /**
     * The three product ids from string resources; they drive the details query and decide which
     * purchases count as ours.
     */
    private val mSkuList = ArrayList<String>()
    private val prefs: Prefs
    private var res: Resources

    /**
     * Built in setupBillingClient during init; the ?. calls below skip silently while it is null.
     */
    private var mBillingClient: BillingClient? = null

    // Written on the billing library's background thread, read on the UI thread.
    @Volatile
    private var productsDetailsList: List<ProductDetails> = ArrayList()

    /**
     * The ids are added before setupBillingClient, so the connection callback queries and matches
     * against the full list.
     */
    init {
        val context = context!!
        theactivity = activity
        prefs = Prefs(context)
        res = context.resources
        getthePriceInfo = priceInfo

        mSkuList.add(res.getString(R.string.product_id_subscribe_monthly))
        mSkuList.add(res.getString(R.string.product_id_subscribe_threemonth))
        mSkuList.add(res.getString(R.string.product_id_subscribe_yearly))

        setupBillingClient()
    }

    /**
     * This helper is the purchases listener, so billing-flow results come back to
     * onPurchasesUpdated. Pending purchases are accepted and reach handlePurchase in PENDING
     * state.
     */
    private fun setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(context!!)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On a non-OK setup nothing is queried, so productsDetailsList stays empty and
                // purchaseProduct only logs.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    getAvailableProducts()
                    queryPurchaseList()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e("MAlert", "onBillingServiceDisconnected")
            }
        })
    }

    private fun getAvailableProducts() {
        // One SUBS-typed product per id, so the three ids go out in a single details request.
        val productList = mSkuList.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        mBillingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Replaces the whole list that purchaseProduct searches by product id.
                productsDetailsList = productDetailsList
                Log.e("MAlert", " ProductDetailsList size is " + productDetailsList.size)
                // The listener runs on a background thread; PriceInfo sets button texts.
                theactivity.runOnUiThread { getthePriceInfo.theProductsList(productDetailsList) }
            } else {
                Log.e("MAlert", " Product details query failed: " + billingResult.debugMessage)
            }
        }
    }

    /** Records whether one of the three subscriptions is bought and acknowledged. */
    private fun queryPurchaseList() {
        mBillingClient?.queryPurchasesAsync(subsQueryParams()) { bresult, list ->
            // A failed query returns no purchases; it must not clear a recorded subscription.
            if (bresult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The flag is cleared first and set again only on a match, so a lapsed
                // subscription reads false. For example, a list holding another product and an
                // unacknowledged one of ours leaves it false.
                prefs.setSubscriptionPurchase(false)
                for (purchase in list) {
                    if (purchase.isAcknowledged && isOneOfOurProducts(purchase)) {
                        Log.e("MAlert", " Product is subscribed")
                        prefs.setSubscriptionPurchase(true)
                    }
                }
            }
        }
    }

    private fun acknowledgeUnacknowledgedPurchases() {
        mBillingClient?.queryPurchasesAsync(subsQueryParams()) { _, list ->
            for (purchase in list) {
                // Only purchased, unacknowledged purchases of our ids are handled; each is
                // acknowledged asynchronously.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    && !purchase.isAcknowledged && isOneOfOurProducts(purchase)
                ) {
                    Log.e("MAlert", " Product purchasequery is purchased but not acknowledged")
                    acknowledgePurchase(purchase)
                    // The flag is set at once, without waiting for the acknowledgement response.
                    applyPurchase(purchase)
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.e("MAlert", " onPurchasesUpdated Called")
        // Any non-OK code, including a user cancel, or a null list shows the error toast.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else {
            Toasty.error(context!!, res.getString(R.string.sub_purchase_problem), Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.e("MAlert", " Handle purchase called")
        // Only a completed purchase records the flag; a pending one just logs, and other states do
        // nothing.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                acknowledgePurchase(purchase)
            }
            applyPurchase(purchase)
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            Log.e("MAlert", " The subscription is pending / purchase not completed")
        }
    }

    /**
     * Receives the results of acknowledgePurchase, which passes this helper as the listener;
     * non-OK results are dropped.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The listener runs on a background thread, where no Toast can be made.
            theactivity.runOnUiThread {
                Toasty.error(context!!, res.getString(R.string.sub_purchase_success), Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams, this)
    }

    private fun applyPurchase(purchase: Purchase) {
        // Sets the flag only to true; a purchase of another product leaves it as it was.
        if (isOneOfOurProducts(purchase)) {
            prefs.setSubscriptionPurchase(true)
        }
    }

    /**
     * True when any product id of the purchase is one of the three; for example, a purchase
     * listing only the yearly id matches.
     */
    private fun isOneOfOurProducts(purchase: Purchase): Boolean =
        purchase.products.any { it in mSkuList }

    private fun subsQueryParams(): QueryPurchasesParams =
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

    fun queryPurchases() {
        // Only acknowledges and records outstanding purchases; unlike queryPurchaseList, it never
        // clears the subscription flag.
        acknowledgeUnacknowledgedPurchases()
    }

    // Premium counts as purchased if either a subscription or a one-time purchase exists
    fun checkPurchase() {
        // Reads only stored flags, so it misses results of queries still running; call it again
        // once they finish.
        prefs.setPurchased(prefs.getSubscriptionPurchase() || prefs.getOneTimePurchase())
    }

    fun endConnection() {
        // Nothing in this class reconnects the client afterwards.
        mBillingClient?.endConnection()
    }

    fun purchaseProduct(productId: String) {
        val productDetails = productsDetailsList.firstOrNull { it.productId == productId }
        // The first offer of the subscription is used. With no loaded details or no offers, the
        // method logs and returns without showing anything.
        val offerToken = productDetails?.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (productDetails == null || offerToken == null) {
            Log.e("MAlert", " Purchasebutton productdetails for $productId are missing")
            return
        }
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The outcome is reported later through onPurchasesUpdated.
        mBillingClient?.launchBillingFlow(theactivity, billingFlowParams)
    }
}
