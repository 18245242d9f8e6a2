/*
 * Wraps a Play Billing client for a fixed list of in-app product ids and reports results to the
 * hosting context through ConsumeInfo. Construction turns the ids into query entries and connects.
 * Once setup returns OK, product details are fetched and handed to theProductsList, and owned
 * purchases are checked to set the one-time purchase flag in Prefs. purchaseProduct only launches
 * a billing flow after that details list has arrived. Purchases delivered to onPurchasesUpdated
 * are consumed, with success reported through getSuccess, while the isconsumable flag decides
 * whether queryPurchases acknowledges owned items or consumes them.
 */
package com.brararix.medizinappprof.billing

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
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
 * Acts as the listener for purchase updates, acknowledgement results and product detail queries,
 * so all of these billing callbacks land on this instance.
 */
class ConsumablePurchaseHelper(
        mContext: Context?, activity: Activity, skulist:List<String>, consumable: Boolean
) : PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ProductDetailsResponseListener {
    private val mContext: Context? = mContext
    /**
     * Set during construction through initBilling, so it is non-null for every method called after
     * the constructor returns.
     */
    private var mBillingClient: BillingClient? = null
    private var mSkuList: List<String> = ArrayList<String>()
    /**
     * Holds one INAPP query entry per configured id and is reused for the product details query
     * issued after setup.
     */
    private var skuListConsumable: MutableList<QueryProductDetailsParams.Product> = java.util.ArrayList()
    /**
     * Copy of the ids that purchases are matched against; each call to initBilling appends the ids
     * again rather than replacing them.
     */
    private val consumableProductsList: MutableList<String> = java.util.ArrayList()

    /**
     * Stays empty until onProductDetailsResponse succeeds, and purchaseProduct does nothing while
     * it is empty.
     */
    private var productsDetailsList: List<ProductDetails> = java.util.ArrayList()

    private var mLastPurchaseClickTime: Long = 0

    private var context: Context?
    private var theactivity: Activity
    private val prefs: Prefs
    private var isconsumable: Boolean
    private var res: Resources
    /**
     * Obtained by casting the context, so construction throws ClassCastException when the context
     * does not implement ConsumeInfo.
     */
    private var gettheConsumeInfo: ConsumeInfo

    /**
     * Fields are assigned before initBilling because it reads mSkuList and context; a null context
     * fails at the first !! with NullPointerException.
     */
    init {
        context = mContext
        theactivity = activity
        prefs = Prefs(context!!)
        mSkuList = skulist
        isconsumable = consumable
        res = context!!.resources
        // The hosting context must implement ConsumeInfo to receive billing callbacks
        gettheConsumeInfo = context as ConsumeInfo
        initBilling()
    }

    fun initBilling() {
        // Copies the ids in order; an empty skulist produces no query entries.
        for (i in mSkuList.indices) {
            consumableProductsList.add(mSkuList.get(i))
        }
        for (i in consumableProductsList.indices) {
            skuListConsumable.add(
                    QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(consumableProductsList.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            )
        }
        // The connection starts only after skuListConsumable is filled, because the setup callback
        // queries details with that list.
        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        mBillingClient = BillingClient
                .newBuilder(context!!)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // The connection is asynchronous, and nothing is queried unless onBillingSetupFinished
        // reports OK; any other code leaves product details and purchase state untouched, and a
        // disconnect is only logged with no reconnect.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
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

    fun queryPurchaseList() {
        mBillingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build())
        { billingResult, list ->
            checkPurchase(billingResult, list)
        }


    }

    /**
     * For a non-consumable helper the flag is first reset to false, then set true if an
     * acknowledged purchase's first product id is contained in a configured id; for example ids
     * ["pro_unlock"] and an acknowledged "pro_unlock" purchase yield true, while an empty list
     * leaves it false. Consumable helpers never touch the flag.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {
        if (!isconsumable) prefs.setOneTimePurchase(false)
        if (list.isNotEmpty()) {
            for (purchase in list) {
                if (purchase.isAcknowledged) {
                    // Only the first product of each purchase is compared.
                    val productId = purchase.products[0]
                    for (i in consumableProductsList.indices) {
                        // This is a substring match, so a configured id matches any product id it
                        // contains, not only an equal one.
                        if (consumableProductsList.get(i).contains(productId)) {
                            Log.e("MAlert", " Product one time purchase is found and purchased")
                            if (!isconsumable) {
                                prefs.setOneTimePurchase(true)
                            }
                        }
                    }

                }
            }

            if (!isconsumable) {
                prefs.getOneTimePurchase()
            }
        }

    }


    /**
     * Resolves owned purchases. For each PURCHASED one matching a configured id, a non-consumable
     * helper acknowledges it if not yet acknowledged and sets the Prefs flag at once, while a
     * consumable helper consumes it; pending purchases are skipped.
     */
    fun acknowledgeUnacknowledgedPurchases() {
        mBillingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build())
        { billingResult, list ->
            if (list.isNotEmpty()) for (purchase in list) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val productId = purchase.products[0]


                    for (i in consumableProductsList.indices) {

                        Log.e("MAlert", " OneTimeProduct is purchased")
                        if (consumableProductsList.get(i).contains(productId)) {
                            if (!isconsumable) {
                                Log.e("MAlert", " Product onetimepurchase is purchased")
                                if (!purchase.isAcknowledged) {
                                    Log.e("MAlert", " Product purchaseonetime is purchased but not acknowledged")

                                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                            .build()
                                    // The acknowledgement result arrives later in
                                    // onAcknowledgePurchaseResponse, and applyPurchase runs
                                    // immediately without waiting for it.
                                    mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)

                                    applyPurchase(purchase)
                                }
                            } else {
                                // The purchase is consumed whether or not it was acknowledged, and
                                // a successful consume reaches the host through getSuccess.
                                consumePurchase(purchase)
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * On OK the list is stored even when empty, but the host is notified only when it has entries;
     * non-OK results keep the previous list.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: MutableList<ProductDetails>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            productsDetailsList = productDetails;
            if (productDetails.isNotEmpty()) {
                productsDetailsList = productDetails;
                gettheConsumeInfo.theProductsList(productDetails)
            } else {
                Log.e("MAlert", " theOneTimeSKUList is empty or null")
            }
        }
    }


    /**
     * Queries details for every configured id, with the results delivered to
     * onProductDetailsResponse.
     */
    private fun getAvailableProducts() {
        if (mBillingClient!!.isReady) {
            if (mBillingClient!!.isReady) {
                val params = QueryProductDetailsParams.newBuilder()
                        .setProductList(skuListConsumable).build()

                mBillingClient!!.queryProductDetailsAsync(params, this)
            }
        }
    }

    private fun applyUpgrades() {
    }


    /**
     * Only OK with a non-null list goes on to handling. Already-owned and ERROR codes are only
     * logged, and every other code, a user cancel included, shows the problem toast.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.e("MAlert", "on purchase updated called ConsumablePurchaseHelper")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e("MAlert", "Error onPurchasesUpdated = Item already owned")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
            Log.e("MAlert", "Error onPurchasesUpdated = Error 6 Fatal error during the API action")
        } else {
            Toasty.error(context!!, res.getString(R.string.inapp_purchase_problem), Toasty.LENGTH_LONG).show()
        }
    }


    /**
     * Consumes every purchase delivered here regardless of isconsumable or purchase state.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("MAlert", " Handle purchase called")
        consumePurchase(purchase)
        purchase.purchaseState
    }


    /**
     * Shows the success message only for OK, and failures show nothing.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Toasty.error(context!!, res.getString(R.string.inapp_purchase_success), Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the one-time flag when the first product id matches a configured id by the same
     * substring rule as checkPurchase; it never clears the flag.
     */
    private fun applyPurchase(purchase: Purchase) {
        val productId = purchase.products[0]
        for (i in consumableProductsList.indices) {
            if (consumableProductsList.get(i).contains(productId)) {
                Log.e("MAlert", "The OneTimeProduct is purchased and setting purchase to true ")
                prefs.setOneTimePurchase(true)
            }
        }
        prefs.getOneTimePurchase()
    }


    /**
     * The host hears only about a successful consume, and a failed one reports nothing.
     */
    fun consumePurchase(purchase: Purchase) {
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
        mBillingClient?.consumeAsync(consumeParams, { billingResult, outToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.e("MAlert", "Item Consumed!!!")
                gettheConsumeInfo.getSuccess(true)
            }
        })
    }


    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }

    /**
     * The client reference is kept after ending, and nothing here reconnects it.
     */
    fun endConnection() {
        if (mBillingClient != null) {
            mBillingClient!!.endConnection()
        }
    }


    /**
     * Does nothing until product details have loaded. After that it re-queries details for just
     * this sku and launches the flow with the first result, so an sku that returns no details
     * never opens the flow.
     */
    fun purchaseProduct(sku: String) {
        val productDetailsParamsList: List<QueryProductDetailsParams.Product>

        if (productsDetailsList.isNotEmpty()) {

            productDetailsParamsList = listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build())

            val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    productDetailsParamsList)
                            .build()

            mBillingClient!!.queryProductDetailsAsync(
                    queryProductDetailsParams
            ) { billingResult1: BillingResult, productDetailsList: MutableList<ProductDetails> ->

                if (productDetailsList.isEmpty()) {
                    return@queryProductDetailsAsync
                }

                val offerToken = productDetailsList[0].subscriptionOfferDetails?.get(0)?.offerToken

                // Get the product details of the product to be purchased.
                val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsList[0])
                                .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)

                // Launching needs the activity passed at construction, and the outcome arrives in
                // onPurchasesUpdated.
                mBillingClient!!.launchBillingFlow(
                        this.theactivity,
                        billingFlowParams.build()
                )

            }
        }
    }


    /**
     * Changing this after construction affects how later purchase checks treat the flag, and it
     * does not re-run any query.
     */
    var setConsumable: Boolean
        get() = isconsumable
        set(theconsumable) {
            this.isconsumable = theconsumable
        }
}
