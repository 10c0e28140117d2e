/*
 * Receives the player's mail list as JSON array text, or a failure message.
 */
package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailInfoCallback {
    void onSuccess(String emailList);

    void onFailed(String msg);
}
