/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which only talks to the Play
 * Store app that these machines lack. Only the members this SDK calls. See BillingClient.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
