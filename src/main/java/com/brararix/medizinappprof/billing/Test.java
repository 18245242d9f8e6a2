/*
 * Connects to Play Billing when constructed. Once setup succeeds it queries subscription
 * purchases. For each purchase it logs a match against the configured product list and
 * acknowledges it if it is purchased but not yet acknowledged. The billingClient field is set in
 * initBilling, and queryPurchaseList depends on it, so a query is only made after initBilling has
 * run.
 */
package com.brararix.medizinappprof.billing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class Test implements PurchasesUpdatedListener {
    private Context mContext;

    BillingClient billingClient;
    /**
     * Holds the configured subscription product IDs, one entry here. Each purchase's first product
     * is compared against these entries.
     */
    private ArrayList<String> subsProductsList;

    public Test(Context context) {
        mContext = context;
        subsProductsList = new ArrayList<>();
        subsProductsList.add("my-subs-sku");
        // Runs after the list is filled, so the setup callback never queries against an empty
        // product list.
        initBilling();
    }

    public void initBilling() {
        billingClient = BillingClient
                .newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are queried only when setup reports OK; any other response code leaves
                // the client connected but idle.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchaseList();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });



    }
    public void queryPurchaseList() {
        // Asynchronous: results arrive in the listener below, not as a return value.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> list) {
                        for (Purchase purchase : list) {
                            if (purchase.isAcknowledged()) {
                                // Only the first product ID of each purchase is checked; any
                                // further products in the same purchase are ignored.
                                String productIdx = purchase.getProducts().get(0);
                                for (int i = 0; i < subsProductsList.size(); i++) {
                                    // Matching uses contains on the configured entry, so a product
                                    // ID that is a substring of an entry also counts as a match.
                                    if (subsProductsList.get(i).contains(productIdx)) {
                                        Log.e("Billing", " Product is subscribed and setting purchase to true ");
                                        //Add your toast if required
                                    }
                                }
                            }
                            /* Handling purchase state */
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                for (int i = 0; i < subsProductsList.size(); i++) {
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();

                                        // The acknowledgement result arrives asynchronously; a
                                        // non-OK response is not logged.
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                Log.e("Billing", "Purchase was successful");
                                                //Add your toast if required
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
    }
}
