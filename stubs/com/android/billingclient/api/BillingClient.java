/* Stand-in for Play Billing, which no registry here serves: it answers unpaid; no purchase is made or listed. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Connects at once; lists each queried product; every purchase flow ends unpaid. */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener l) {
        // Calls back at once on the calling thread with OK; the real client connects to Google
        // Play asynchronously.
        l.onBillingSetupFinished(result(BillingResponseCode.OK, "connected"));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList())
            list.add(new ProductDetails(p.getProductId()));
        l.onProductDetailsResponse(result(BillingResponseCode.OK, "listed"), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Every flow fails as BILLING_UNAVAILABLE, reported to the listener with null purchases
        // before returning; the real call opens Google Play's purchase screen.
        BillingResult r = result(BillingResponseCode.BILLING_UNAVAILABLE, "billing is not available");
        if (listener != null) listener.onPurchasesUpdated(r, null);
        return r;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, "none"), new ArrayList<>());
    }

    public void endConnection() {}
}
