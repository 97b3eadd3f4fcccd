// Stand-in for the Play Billing library's ProductDetails: one product found by
// BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

/**
 * Holds only an id here, with no prices.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
