// Stand-in for the Play Billing library's PurchasesResponseListener: told the result of
// BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
