/*
 * Reports whether purchase setup succeeded, or gives a failure message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
