/*
 * Receives the product and order ids of a verified order, or why verification failed.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoVerifyOrderCallback {
    void onVerifySuccess(String productId, String orderId);

    void onVerifyFailed(String msg);
}
