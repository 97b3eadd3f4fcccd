// Stand-in for the Play Billing library's BillingResult: the response code of a billing call
// (0 OK, 1 user canceled, 8 item not owned).
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike Play Billing's.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
