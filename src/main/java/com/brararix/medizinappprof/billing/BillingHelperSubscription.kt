/*
 * Wraps a Play Billing client for a single subscription product ID and keeps the persisted
 * purchased flag in Prefs in step with what the billing service reports. Construction adds the ID
 * to the query list, builds the client with this object as the purchase listener, and connects.
 * When setup reports OK, it loads the product details and queries the owned subscriptions. Both
 * requests are asynchronous, so they can finish in either order. purchaseProduct can open the
 * purchase screen only after the details query has filled mSkuDetailsList. New purchases arrive in
 * onPurchasesUpdated, are acknowledged if needed, and set the flag through applyPurchase.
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
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.brararix.medizinappprof.R
import com.brararix.medizinappprof.utils.Prefs

import es.dmoral.toasty.Toasty

/**
 * The context parameter is nullable, but init dereferences it with !!, so passing null throws
 * during construction.
 */
class BillingHelperSubscription(mContext: Context?, activity: Activity, sku: String) :
    PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private val mContext: Context? = mContext

    private var context: Context? = mContext
    private var theactivity: Activity
    private var skuname: String

    /**
     * Each initBilling call appends skuname here again and builds a new client, so this list only
     * grows.
     */
    private val mSkuList = ArrayList<String>()
    private val prefs: Prefs
    private var res: Resources

    private var mBillingClient: BillingClient? = null
    private var mLastPurchaseClickTime: Long = 0

    /**
     * Stays empty until a details query returns OK; purchaseProduct does nothing but log while it
     * is empty.
     */
    private var mSkuDetailsList: List<SkuDetails> = ArrayList()

    /**
     * Every field is assigned before initBilling runs, because the billing callbacks read prefs,
     * res and skuname.
     */
    init {
        val context = context!!
        theactivity = activity
        prefs = Prefs(context)
        skuname = sku
        res = context.resources

        initBilling()
    }

    fun initBilling() {
        // The product IDs to query from the billing service.
        mSkuList.add(skuname)

        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        val context = context!!
        mBillingClient =
            BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // The connection result arrives later on this listener, so nothing after this call may
        // assume the client is ready.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    /**
                     * The billing client is ready. You can query purchases here.
                     */
                    getAvailableProducts()

                    // The flag reads false from here until the purchase query answers and
                    // checkPurchase sets it again.
                    prefs.setPurchased(false)

                    queryPurchaseList()

                }
            }

            // Only logs; this class never reconnects, so later queries and purchases depend on a
            // new connection made elsewhere.
            override fun onBillingServiceDisconnected() {
                Log.e("MAlert", "onBillingServiceDisconnected")
            }

        })
    }

    fun queryPurchaseList() {
        mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { bresult, list ->
            checkPurchase(bresult, list)
        }

    }


    /**
     * Clears the flag, then sets it only for an acknowledged purchase that lists skuname. For
     * example, an unacknowledged purchase of skuname plus an acknowledged purchase of another ID
     * leaves the flag false. The result code in bresult is not read, and an empty list also ends
     * false.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {


        prefs.setPurchased(false)

        if (list.isNotEmpty()) {
            for (purchase in list) {


                if (purchase.isAcknowledged) {
                    for (s in purchase.skus) {
                        Log.e("MAlert", s)
                        if (s == skuname) {
                            Log.e("MAlert", " Product is found and subscribed")

                            prefs.setPurchased(true)
                        }
                    }

                }

            }
            if (prefs.isPurchased()) {
            }

        }
    }

    /**
     * Acknowledges each purchased but unacknowledged subscription that lists skuname and sets the
     * flag at once, without waiting for the acknowledgement result. It never clears the flag.
     */
    fun acknowledgeUnacknowledgedPurchases() {

        mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { bresult, list ->
            if (list.isNotEmpty()) {
                for (purchase in list) {

                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        for (s in purchase.skus) {
                            Log.e("MAlert", s)
                            if (s == skuname) {
                                Log.e("MAlert", " Product purchasequery is purchased")

                                if (!purchase.isAcknowledged) {
                                    Log.e(
                                        "MAlert",
                                        " Product purchasequery is purchased but not acknowledged"
                                    )

                                    val acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                            .build()
                                    // Passing this routes the outcome to
                                    // onAcknowledgePurchaseResponse.
                                    mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams,
                                        this)

                                    applyPurchase(purchase)

                                }

                            }

                        }
                    }

                }

            }
        }

    }


    /**
     * Skips the query entirely when the client is not ready. Called from the setup callback only
     * after an OK result.
     */
    private fun getAvailableProducts() {
        if (mBillingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(mSkuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()
            mBillingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                // Process the result.

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // On an OK result the list is asserted non-null and replaces the previous
                    // details.
                    mSkuDetailsList = skuDetailsList!!
                    if (!skuDetailsList.isEmpty()) {
                        Log.e("MAlert", " SKU Detailist is not emptry")

                    }

                }
            }
        }
    }



    /**
     * Receives the outcome of launchBillingFlow. Any non-OK code, user cancellation included, or a
     * null list shows the error message.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else {
            // Handle any other result codes.
            val context = context!!
            Toasty.error(context, res.getString(R.string.sub_purchase_problem), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Only PURCHASED sets the flag. Pending and unspecified purchases leave it unchanged until a
     * later query sees them completed.
     */
    private fun handlePurchase(purchase: Purchase) {

        Log.e("MAlert", " Handle purchase called")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)

            }
            // Runs even when acknowledgement was just requested, so the flag does not wait for the
            // acknowledgement response.
            applyPurchase(purchase)
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
        } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
        }
    }

    /**
     * Shows the success text only when acknowledgement returns OK; other codes are silent.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            val context = context!!
            Toasty.error(
                context,
                res.getString(R.string.sub_purchase_success),
                Toast.LENGTH_LONG
            ).show()

        }
    }

    /**
     * Can only set the flag to true when an ID matches; it never resets it.
     */
    private fun applyPurchase(purchase: Purchase) {
        for (s in purchase.skus) {

            Log.e("MAlert", s)
            if (s == skuname) {

                prefs.setPurchased(true)

            }
        }

        if (prefs.isPurchased()) {
        }
    }

    private fun applyUpgrades() {

    }

    fun queryPurchases() {

        acknowledgeUnacknowledgedPurchases()


    }

    /**
     * Closes the connection, but mBillingClient keeps the closed client.
     */
    fun endConnection() {
        mBillingClient?.endConnection()

    }

    /**
     * Scans the cached details for an exact ID match and launches the flow for the first hit. An
     * unknown ID produces only the size log lines.
     */
    fun purchaseProduct(sku: String) {
        if (!mSkuDetailsList.isEmpty()) {
            for (skuDetails in mSkuDetailsList) {
                Log.e("MAlert", " SKUDetailsList size is " + mSkuDetailsList.size)
                if (sku == skuDetails.sku) {

                    Log.e("MAlert", " SKU found")

                    // "skuDetails" comes from the querySkuDetailsAsync() result.
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                        // The launch result is not checked; the purchase outcome comes back later
                        // through onPurchasesUpdated.
                        mBillingClient!!.launchBillingFlow(theactivity, billingFlowParams)
                    break
                }
            }
        } else {
            Log.e("MAlert", " Purchasebutton skudetails is empty")
        }
    }

}
