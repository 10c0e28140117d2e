/*
 * Receives two config strings, key and xmlKey, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoConfigsCallback {
    void onSuccess(String key, String xmlKey);

    void onFailed(String msg);
}
