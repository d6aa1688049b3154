// Replacement for the unserved library Play Billing 1.x (com.android.billingclient.api), written
// from the app's calls (a plain stand-in): told the result of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
