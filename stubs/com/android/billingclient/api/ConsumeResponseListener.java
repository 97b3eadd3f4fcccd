// Stand-in for the Play Billing library's ConsumeResponseListener: told the result of
// BillingClient.consumeAsync and the consumed purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
