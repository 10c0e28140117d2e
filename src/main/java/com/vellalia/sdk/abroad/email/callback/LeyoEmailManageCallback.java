/*
 * Ends a call that returns no data: success, or a failure message.
 */
package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailManageCallback {
    void onSuccess();

    void onFailed(String msg);
}
