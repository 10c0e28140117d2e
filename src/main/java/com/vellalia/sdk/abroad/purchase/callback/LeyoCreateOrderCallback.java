/*
 * Receives the new order's id, or a failure message on failure.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoCreateOrderCallback {
    void onSuccess(String orderId);

    void onFailed(String msg);
}
