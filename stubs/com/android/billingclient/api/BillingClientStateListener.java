// Stand-in for the Play Billing library's BillingClientStateListener: told when
// BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * This stub's BillingClient never calls it.
     */
    void onBillingServiceDisconnected();
}
