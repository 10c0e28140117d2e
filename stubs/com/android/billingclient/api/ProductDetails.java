/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which only talks to the Play
 * Store app that these machines lack. Only the members this SDK calls. See BillingClient.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType + "}";
    }
}
