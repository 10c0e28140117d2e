/*
 * Receives an upload's result bean on success, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;

public interface LeyoGameServerDataUploadCallback {
    void onSuccess(LeyoUploadDataBean bean);

    void onFailed(String msg);
}
