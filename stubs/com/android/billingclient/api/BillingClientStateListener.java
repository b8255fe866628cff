/* Stand-in for Play Billing, which no registry here serves: it answers unpaid; no purchase is made or listed. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
