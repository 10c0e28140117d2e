/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which only talks to the Play
 * Store app that these machines lack. Only the members this SDK calls. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
