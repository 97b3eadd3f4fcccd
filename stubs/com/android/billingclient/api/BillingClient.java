// Stand-in for the Play Billing library's BillingClient: a store that connects at once, knows
// every product it is asked about, and answers unpaid by default. Only a test may make it pay or
// give the user an owned purchase, through the static hooks approveNextPurchase and
// addOwnedPurchase, which nothing in the app calls. Every answer is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;
    private static final String PRODUCT_TYPE_INAPP = "inapp";

    /**
     * The store's state, shared by every client: purchases owned and not yet consumed, whether
     * the next billing flow is paid, and a counter for purchase tokens.
     */
    private static final Object storeLock = new Object();
    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
    private static boolean nextPurchasePaid;
    private static int tokenCounter;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook: the next launchBillingFlow is paid, and its listener gets OK and a purchased
     * Purchase for the product.
     */
    public static void approveNextPurchase() {
        synchronized (storeLock) {
            nextPurchasePaid = true;
        }
    }

    /**
     * Test hook: the user owns a purchased, unconsumed in-app product, which queryPurchasesAsync
     * lists until it is consumed.
     */
    public static void addOwnedPurchase(String productId) {
        synchronized (storeLock) {
            ownedPurchases.add(newPurchase(Collections.singletonList(productId)));
        }
    }

    private static Purchase newPurchase(List<String> productIds) {
        tokenCounter++;
        return new Purchase(productIds, "test-purchase-token-" + tokenCounter, Purchase.PurchaseState.PURCHASED);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds at once and never calls onBillingServiceDisconnected, unlike a
                // real connection to Google Play.
                listener.onBillingSetupFinished(new BillingResult(RESPONSE_OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            found.add(new ProductDetails(product.getProductId()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(RESPONSE_OK), found);
            }
        });
    }

    /**
     * Subscription queries always come back empty here, because only in-app purchases are stored.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<Purchase>();
        if (PRODUCT_TYPE_INAPP.equals(params.getProductType())) {
            synchronized (storeLock) {
                owned.addAll(ownedPurchases);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(RESPONSE_OK), owned);
            }
        });
    }

    /**
     * The flow is launched (OK is returned). Unless a test approved it, the user does not pay and
     * the listener gets USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears, while Play Billing shows its
        // purchase UI on it.
        final List<String> productIds = new ArrayList<String>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            productIds.add(p.getProductDetails().getProductId());
        }
        Purchase purchase = null;
        synchronized (storeLock) {
            if (nextPurchasePaid) {
                nextPurchasePaid = false;
                purchase = newPurchase(productIds);
                ownedPurchases.add(purchase);
            }
        }
        final Purchase paid = purchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener == null) return;
                if (paid != null) {
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(paid);
                    purchasesListener.onPurchasesUpdated(new BillingResult(RESPONSE_OK), purchases);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(RESPONSE_USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(RESPONSE_OK);
    }

    /**
     * Consumes the owned purchase with the given token, so it is no longer listed as owned.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean consumed = false;
        synchronized (storeLock) {
            Iterator<Purchase> it = ownedPurchases.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    consumed = true;
                    break;
                }
            }
        }
        final int code = consumed ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(code), token);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The stand-in has no pending purchases, so there is nothing to enable.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener, which Play Billing rejects with an exception;
         * launchBillingFlow then reports to nobody.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
