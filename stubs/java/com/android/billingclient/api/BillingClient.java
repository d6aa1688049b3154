// Replacement for the unserved library Play Billing 1.x (com.android.billingclient.api), written
// from the app's calls (a plain stand-in). It answers unpaid: nothing is owned, and a purchase flow ends as cancelled.
// Only a test may make it report purchases, through setTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static List<Purchase> testPurchases = Collections.emptyList();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases the store reports as owned (none: call it with no argument). */
    public static void setTestPurchases(Purchase... purchases) {
        testPurchases = Arrays.asList(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub reports OK at once, on the caller's thread. The library's client answers later,
     * once it has bound to the Play Store billing service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** Completes with the owned purchase of that SKU if a test set one, else as cancelled by the user. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(params.getSku())) {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                return BillingResponse.OK;
            }
        }
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(testPurchases));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
