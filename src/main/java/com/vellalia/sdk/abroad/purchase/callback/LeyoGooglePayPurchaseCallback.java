/*
 * Ends a purchase with the Purchase, a failure code and message, or a cancellation.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);

    void onFailed(int code, String msg);

    void onCancel();
}
