/*
 * Provides two redeem-code requests for a logged-in user: checkRedeemCodeSwitch asks whether
 * redeem codes are open, and useRedeemCode submits a code. Both first check SDK initialization and
 * login, then build a JSON body with uid and user_id. They create a nonce, token and sign, get
 * headers and an encrypted body from SignUtil, and post through HttpClient. Replies arrive on the
 * main thread. A non-200 status, a failed signature check or any parse or decrypt exception is
 * reported as a failure; otherwise the decrypted payload is passed on.
 */
package com.vellalia.sdk.abroad.redeem;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.LoginManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemCodeManager {
    private static RedeemCodeManager instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static RedeemCodeManager getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeManager.class) {
                instance = new RedeemCodeManager();
            }
        }
        return instance;
    }

    /**
     * These helpers accept a null callback and then do nothing.
     */
    private void notifySwitchResult(int result, LeyoRedeemCodeSwitchCallback callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void notifyFailed(String reason, LeyoRedeemCodeCallback callback) {
        if (callback != null) {
            callback.onFailed(reason);
        }
    }

    public void checkRedeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        if (!SdkManager.getInstance().isInitialized()) {
            String content = "sdk not initialized";
            Logger.error(content);
            // The same result, 0, is used for every failure, so the caller cannot tell an error
            // apart from a switch that is closed.
            notifySwitchResult(0, callback);
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            String content = "user not login";
            Logger.error(content);
            notifySwitchResult(0, callback);
            return;
        }

        //交换码接口
        try {
            JSONObject object = new JSONObject();
            object.put("uid", LoginManager.getInstance().getUid());
            object.put("user_id", LoginManager.getInstance().getUserId());
            String content = object.toString();

            // The nonce and token are each 16 random characters. The token and the sign below are
            // captured by the reply handler, which needs them to verify and decrypt the reply.
            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String token = SignUtil.randomString();
            String sign = SignUtil.computeSign(token, nonce, timestamp);
            //构建请求头
            HashMap headers = SignUtil.buildHeaders("redeemCodeSwitch", sign, token, nonce, timestamp);
            //构建请求体
            String requestBody = SignUtil.encryptBody(content, sign, token);
            String url = "https://data.sdk-backend.example/api/v2.Code/checkOpen";
            HttpClient httpClient = HttpClient.getInstance(SdkManager.getInstance().getContext());
            // The callback is raw, and HttpClient always delivers the body as a String, so the
            // cast in onSuccess holds.
            httpClient.post(url, requestBody, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSuccess((String) data);
                }

                private void handleSuccess(String data) {
                    try {
                        JSONObject resultObj = new JSONObject(data);
                        int status = resultObj.getInt("status");
                        // The outer status is checked first, and replies that are not 200 are not
                        // signature-checked.
                        if (status != 200) {
                            notifySwitchResult(0, callback);
                            return;
                        }
                        //校验sign
                        boolean result = SignUtil.verifySign(resultObj, token);
                        if (!result) {
                            notifySwitchResult(0, callback);
                        } else {
                            String content = SignUtil.decryptBody(resultObj, sign, token);
                            Logger.debug("LeyoGameServerRedeemCode redeemCodeSwitch decrypt\n" + content);
                            JSONObject decryptObject = new JSONObject(content);
                            // The server's is_open integer is passed to the caller as it is.
                            int switchOpen = decryptObject.getInt("is_open");
                            notifySwitchResult(switchOpen, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from parsing, verification or decryption counts as switch
                        // closed.
                        notifySwitchResult(0, callback);
                    }
                }

                @Override
                public void onFailure(String error) {
                    String content = "LeyoGameServerRedeemCode redeemCodeSwitch\n" + error;
                    Logger.error(content);
                    notifySwitchResult(0, callback);
                }
            });


        } catch (Exception e) {
            // If building the request fails (JSON, signing or encryption), the exception is only
            // printed and the callback is never called.
            e.printStackTrace();
        }
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        if (!SdkManager.getInstance().isInitialized()) {
            String content = "sdk not initialized";
            Logger.error(content);
            notifyFailed(content, callback);
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            String content = "user not login";
            Logger.error(content);
            notifyFailed(content, callback);
            return;
        }
        //交换码接口
        try {
            JSONObject object = new JSONObject();
            object.put("uid", LoginManager.getInstance().getUid());
            object.put("user_id", LoginManager.getInstance().getUserId());
            // In org.json, putting a null code removes the key, so the body then has no "code"
            // field.
            object.put("code", code);
            String content = object.toString();

            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String token = SignUtil.randomString();
            String sign = SignUtil.computeSign(token, nonce, timestamp);
            //构建请求头
            HashMap headers = SignUtil.buildHeaders("useRedeemCode", sign, token, nonce, timestamp);
            //构建请求体
            String requestBody = SignUtil.encryptBody(content, sign, token);
            String url = "https://data.sdk-backend.example/api/v2.Code/sub";
            HttpClient httpClient = HttpClient.getInstance(SdkManager.getInstance().getContext());
            httpClient.post(url, requestBody, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSuccess((String) data);
                }

                private void handleSuccess(String data) {
                    try {
                        JSONObject resultObj = new JSONObject(data);
                        int status = resultObj.getInt("status");
                        if (status != 200) {
                            // If the message key is missing, getString throws, and the catch below
                            // reports the exception's message instead.
                            String message = resultObj.getString("message");
                            notifyFailed(message, callback);
                            return;
                        }
                        //校验sign
                        boolean result = SignUtil.verifySign(resultObj, token);
                        if (!result) {
                            // Unlike the other failures here, a signature mismatch is reported
                            // with a fixed text.
                            notifyFailed("check sign fail", callback);
                        } else {
                            String content = SignUtil.decryptBody(resultObj, sign, token);
                            Logger.debug("LeyoGameServerRedeemCode useRedeemCode decrypt\n" + content);
                            JSONObject decryptObject = new JSONObject(content);
                            // The decrypted "content" array is passed to the caller as JSON text.
                            JSONArray contentArray = decryptObject.getJSONArray("content");
                            if (callback != null) {
                                callback.onSuccess(contentArray.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception message can be null, in which case onFailed receives null.
                        notifyFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String error) {
                    String content = "LeyoGameServerRedeemCode useRedeemCode\n" + error;
                    Logger.error(content);
                    // The log line has the request-name prefix, but the callback gets only the
                    // bare error text.
                    notifyFailed(error, callback);
                }
            });
        } catch (Exception e) {
            // As in checkRedeemCodeSwitch, a failure before the post is only printed, and the
            // callback is not called.
            e.printStackTrace();
        }
    }
}
