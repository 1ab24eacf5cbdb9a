// Stand-in for Google Play Billing (a billing service, not rebuilt here): an immutable record of one purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;
    private final List<String> products;
    private final String orderId;
    private final AccountIdentifiers accountIdentifiers;
    private final String productType;

    /**
     * Built from fields rather than from Play Billing's signed JSON, so there is no original JSON
     * or signature to read.
     */
    Purchase(int purchaseState, boolean acknowledged, String purchaseToken, List<String> products,
            String orderId, AccountIdentifiers accountIdentifiers, String productType) {
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
        this.products = Collections.unmodifiableList(products);
        this.orderId = orderId;
        this.accountIdentifiers = accountIdentifiers;
        this.productType = productType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /**
     * Kept only for the stub's query filter; Play Billing's Purchase has no such getter.
     */
    String productType() {
        return productType;
    }

    Purchase acknowledgedCopy() {
        return new Purchase(purchaseState, true, purchaseToken, products, orderId,
                accountIdentifiers, productType);
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
