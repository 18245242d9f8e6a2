/*
 * Callbacks the hosting context implements: the purchase helper calls theProductsList with loaded
 * details and getSuccess after consumption.
 */
package com.brararix.medizinappprof.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

interface ConsumeInfo {
    fun theProductsList(skulist: List<ProductDetails>)
    fun ThePurchaseInfo(sku: String, price: String?)
    fun getSuccess(isSuccess: Boolean)
    fun theSKUList(skulist: List<SkuDetails>)

}
