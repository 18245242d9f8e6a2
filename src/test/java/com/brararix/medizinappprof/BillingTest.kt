/*
 * Robolectric tests of the billing helpers' purchase bookkeeping. Each helper gets hand-built
 * purchases, and the test checks which Prefs flag it sets or clears. Two tests drive
 * SubscriptionActivityMulti. They check its already-bought toast, the manage-subscriptions link,
 * and that a purchase update plus checkPurchase marks premium as bought.
 */
package com.brararix.medizinappprof

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.brararix.medizinappprof.billing.BillingHelperOneTime
import com.brararix.medizinappprof.billing.BillingHelperSubscription
import com.brararix.medizinappprof.billing.BillingHelperSubscriptionSubsPref
import com.brararix.medizinappprof.billing.BillingHelperSubscriptionSubsPrefMultiSKUS
import com.brararix.medizinappprof.billing.ConsumablePurchaseHelper
import com.brararix.medizinappprof.billing.ConsumeInfo
import com.brararix.medizinappprof.billing.PriceInfo
import com.brararix.medizinappprof.premiumversion.SubscriptionActivityMulti
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest : AppTestBase() {
    /**
     * A result with code OK, passed as the billing result to the helpers.
     */
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    /**
     * Lazy, so the activity is created only by the tests that use it; it is not taken through its
     * lifecycle.
     */
    private val activity by lazy { Robolectric.buildActivity(android.app.Activity::class.java).get() }

    /**
     * A PriceInfo that ignores every callback, for helpers that require one.
     */
    private val priceInfo = object : PriceInfo {
        override fun theProductsList(skulist: List<ProductDetails>) {}
        override fun ThePurchaseInfo(sku: String, price: String?) {}
        override fun theSKUList(skulist: List<SkuDetails>) {}
    }

    /**
     * Builds a Purchase from JSON carrying the product id, the acknowledged flag and a token made
     * from the product id; acknowledged defaults to true.
     */
    private fun bought(product: String, acknowledged: Boolean = true) = Purchase(
        """{"productId":"$product","purchaseState":1,"acknowledged":$acknowledged,"purchaseToken":"token-$product"}""",
        "signature")

    @Test
    fun oneTimeHelperRecordsItsOwnProduct() {
        val helper = BillingHelperOneTime(app, activity, "premium_onetime", false, priceInfo)
        helper.checkPurchase(ok, listOf(bought("premium_onetime")))
        assertTrue(prefs.getOneTimePurchase())
        helper.checkPurchase(ok, listOf(bought("other_product")))
        // A list holding only another product clears the flag again.
        assertFalse(prefs.getOneTimePurchase())
    }

    @Test
    fun consumableHelperRecordsOnlyWhenNotConsumable() {
        val host = object : ContextWrapper(app), ConsumeInfo {
            override fun theProductsList(skulist: List<ProductDetails>) {}
            override fun ThePurchaseInfo(sku: String, price: String?) {}
            override fun getSuccess(isSuccess: Boolean) {}
            override fun theSKUList(skulist: List<SkuDetails>) {}
        }
        val helper = ConsumablePurchaseHelper(host, activity, listOf("coins"), false)
        helper.checkPurchase(ok, listOf(bought("coins")))
        assertTrue(prefs.getOneTimePurchase())
        helper.checkPurchase(ok, listOf(bought("other_product")))
        assertFalse(prefs.getOneTimePurchase())
        prefs.setOneTimePurchase(true)
        // With the helper switched to consumable, an empty list leaves the recorded flag set.
        helper.setConsumable = true
        helper.checkPurchase(ok, listOf())
        assertTrue(prefs.getOneTimePurchase())
    }

    @Test
    fun subscriptionHelpersRecordAcknowledgedSubscription() {
        val plain = BillingHelperSubscription(app, activity, "premium_subscription")
        plain.checkPurchase(ok, listOf(bought("premium_subscription")))
        assertTrue(prefs.isPurchased())
        plain.checkPurchase(ok, listOf(bought("other_product"), bought("premium_subscription", false)))
        // Neither another product nor an unacknowledged one of ours counts, so the flag is
        // cleared.
        assertFalse(prefs.isPurchased())

        val subsPref = BillingHelperSubscriptionSubsPref(app, activity, "premium_subscription", priceInfo)
        subsPref.checkPurchase(ok, listOf(bought("premium_subscription")))
        assertTrue(prefs.getSubscriptionPurchase())
        subsPref.checkPurchase(ok, listOf(bought("other_product")))
        assertFalse(prefs.getSubscriptionPurchase())
    }

    @Test
    fun premiumScreenNoticesPurchaseAndOpensStorePage() {
        prefs.setSubscriptionPurchase(true)
        val screen = Robolectric.buildActivity(SubscriptionActivityMulti::class.java).setup().get()
        // Starting the screen alone sets the purchased flag from the stored subscription flag.
        assertTrue(prefs.isPurchased())
        screen.findViewById<android.widget.Button>(R.id.premiumbuttonyearly).performClick()
        assertEquals(app.getString(R.string.premium_already_bought), ShadowToast.getTextOfLatestToast())
        // An already-bought user gets a toast, and no activity is started.
        assertNull(nextStarted())

        screen.findViewById<android.widget.Button>(R.id.managesubsbutton).performClick()
        val store = nextStarted()!!
        // The manage button opens a view intent for the store's subscriptions page.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"), store.data)
    }

    @Test
    fun purchaseUpdateRecordsSubscription() {
        val screen = Robolectric.buildActivity(SubscriptionActivityMulti::class.java).setup().get()
        // The screen serves as context, activity and PriceInfo at once.
        val helper = BillingHelperSubscriptionSubsPrefMultiSKUS(screen, screen, screen)
        // premium_yearly must equal the yearly product id resource for the purchase to count as
        // ours.
        helper.onPurchasesUpdated(ok, listOf(bought("premium_yearly")))
        assertTrue(prefs.getSubscriptionPurchase())
        helper.checkPurchase()
        // checkPurchase folds the subscription flag into the purchased flag.
        assertTrue(prefs.isPurchased())
    }
}
