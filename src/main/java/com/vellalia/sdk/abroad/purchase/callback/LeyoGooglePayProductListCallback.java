/*
 * Receives the Google Play Billing product details that were found, or a failure message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface LeyoGooglePayProductListCallback {
    void onSuccess(List<ProductDetails> productDetails);

    void onFailed(String msg);
}
