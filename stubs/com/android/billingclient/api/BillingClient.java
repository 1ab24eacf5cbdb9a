// Stand-in for Google Play Billing (a billing service, not rebuilt here): a local store that answers
// every purchase flow unpaid unless a test's own call to answerNextFlow() says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // The store's state, shared by all clients.
    private static final List<Purchase> OWNED = new ArrayList<Purchase>();
    private static final AtomicInteger ORDER_COUNTER = new AtomicInteger();
    private static Integer nextFlowAnswer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored; no Play Store service is bound.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own call: the store's answer to the next billing flow only (then unpaid again). */
    public static synchronized void answerNextFlow(int responseCode) {
        nextFlowAnswer = responseCode;
    }

    private static synchronized Integer takeNextFlowAnswer() {
        Integer answer = nextFlowAnswer;
        nextFlowAnswer = null;
        return answer;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks the client ready at once and reports OK on the main looper; with no service
     * connection, onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        // Every requested id is answered, whether or not the store lists it; Play Billing returns
        // only products that exist.
        for (QueryProductDetailsParams.Product product : params.productList()) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (ProductType.SUBS.equals(product.productType())) {
                offers = Collections.singletonList(
                        new ProductDetails.SubscriptionOfferDetails(UUID.randomUUID().toString()));
            }
            details.add(new ProductDetails(product.productId(), product.productType(), offers));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(ok(), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> items = params.productDetailsParamsList();
        if (items.isEmpty() || items.get(0) == null || items.get(0).productDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no product in the flow");
        }
        ProductDetails product = items.get(0).productDetails();
        // No purchase screen is shown; the store's answer comes from answerNextFlow, or ERROR when
        // none was set, and reaches the listener later.
        Integer answer = takeNextFlowAnswer();
        final BillingResult result;
        final List<Purchase> purchases;
        if (answer == null) {
            result = new BillingResult(BillingResponseCode.ERROR, "payment not completed");
            purchases = null;
        } else if (answer == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(Purchase.PurchaseState.PURCHASED, false,
                    UUID.randomUUID().toString(),
                    Collections.singletonList(product.getProductId()),
                    "GPA." + ORDER_COUNTER.incrementAndGet(),
                    new AccountIdentifiers(params.obfuscatedAccountId(), params.obfuscatedProfileId()),
                    product.getProductType());
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
            result = ok();
            purchases = new ArrayList<Purchase>(Collections.singletonList(purchase));
        } else {
            result = new BillingResult(answer, "store answered " + answer);
            purchases = null;
        }
        if (purchasesUpdatedListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            });
        }
        // Returns OK whatever the flow's outcome; the outcome reaches only the purchases listener.
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        boolean found = false;
        synchronized (OWNED) {
            for (int i = 0; i < OWNED.size(); i++) {
                Purchase p = OWNED.get(i);
                if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                    OWNED.set(i, p.acknowledgedCopy());
                    found = true;
                    break;
                }
            }
        }
        final BillingResult result = found ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with that token");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> copy = new ArrayList<Purchase>();
        // A null params or type returns every owned purchase.
        String type = params == null ? null : params.getProductType();
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (type == null || p.productType() == null || type.equals(p.productType())) {
                    copy.add(p);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(ok(), copy);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, where Play Billing's build
         * throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
