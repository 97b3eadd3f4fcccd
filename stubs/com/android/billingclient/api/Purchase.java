// Stand-in for the Play Billing library's Purchase: a paid purchase, with its token, its product
// ids and its state.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(List<String> products, String purchaseToken, int purchaseState) {
        this.products = Collections.unmodifiableList(new ArrayList<String>(products));
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        /**
         * Only PURCHASED exists here; Play Billing also defines UNSPECIFIED_STATE (0) and PENDING
         * (2).
         */
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
