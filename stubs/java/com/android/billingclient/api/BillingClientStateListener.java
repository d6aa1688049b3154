// Replacement for the unserved library Play Billing 1.x (com.android.billingclient.api), written
// from the app's calls (a plain stand-in): told when the connection to the billing service is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
