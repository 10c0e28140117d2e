/*
 * Receives fetched save data with its version and time, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {
    void onSuccess(String data, LeyoRequestDataBean bean);

    void onFailed(String msg);
}
