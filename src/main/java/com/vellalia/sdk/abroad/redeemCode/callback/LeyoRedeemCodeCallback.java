/*
 * Receives the content a redeemed code gives, or a failure message.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {
    void onSuccess(String content);

    void onFailed(String msg);
}
