/*
 * Ends a save deletion with success, or with a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();

    void onFailed(String msg);
}
