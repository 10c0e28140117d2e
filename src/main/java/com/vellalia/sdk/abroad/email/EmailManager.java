/*
 * Manages the logged-in user's mailbox on the server: listing messages, and deleting, reading or
 * receiving one message by id. Each call first checks that the SDK is initialized and a user is
 * logged in; if not, it reports the failure to the callback and sends nothing. Otherwise it builds
 * a JSON body with uid and user_id, signs and encrypts it with a fresh random key, and posts it
 * through HttpClient. The same key is kept in the anonymous response handler to check the reply's
 * signature and, for the list, to decrypt it. Results reach the caller's callback, which may be
 * null.
 */
package com.vellalia.sdk.abroad.email;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.LoginManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailManager {

    /**
     * Volatile so a thread reading this outside the lock never sees a reference to a half-built
     * object under double-checked locking.
     */
    private static volatile EmailManager instance;

    /**
     * The first null check skips the lock once the instance exists; the second, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (EmailManager.class) {
                if (instance == null) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shared path for delete, read and receive, which differ only in URL. The request body is uid,
     * user_id and id; a success calls onSuccess with no data.
     */
    private void postEmailAction(final String url, int emailId, LeyoEmailManageCallback callback) {
        if (!SdkManager.getInstance().isInitialized()) {
            String msg = "sdk not initialized";
            Logger.error(msg);
            notifyFailed(msg, callback);
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            String msg = "user not login";
            Logger.error(msg);
            notifyFailed(msg, callback);
            return;
        }

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", LoginManager.getInstance().getUid());
            dataObj.put("user_id", LoginManager.getInstance().getUserId());
            dataObj.put("id", emailId);

            // Nonce, timestamp in whole seconds and key are new for each request, so no two
            // requests share a signature.
            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = SignUtil.randomString();
            String signData = SignUtil.computeSign(key, nonce, timestamp);
            // The action name is the last path segment, for example ".../v2.Email/del" gives
            // "del", and is passed into the headers.
            String action = url.substring(url.lastIndexOf("/") + 1);
            HashMap headers = SignUtil.buildHeaders(action, signData, key, nonce, timestamp);
            String data = SignUtil.encryptBody(dataObj.toString(), signData, key);

            // The callback captures key, url and callback from this call, so each reply is checked
            // against the key of its own request even when several are in flight.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    String actionName = url.substring(url.lastIndexOf("/") + 1);
                    Logger.error("LeyoEmailLogin " + actionName + " onReqFailed\n" + errorMsg);
                    notifyFailed(errorMsg, callback);
                }

                private void handleResponse(String result) {
                    String actionName = url.substring(url.lastIndexOf("/") + 1);
                    Logger.debug("LeyoEmail " + actionName + " onReqSuccess\n" + result);
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int status = resultObj.getInt("status");
                        // Success is judged by the "status" field in the JSON body, not by the
                        // HTTP layer; any other value passes the server's "message" on to the
                        // caller.
                        if (status == 200) {
                            // A 200 reply whose signature fails against this request's key is
                            // reported as a failure, and onSuccess is never called.
                            boolean verifySuccess = SignUtil.verifySign(resultObj, key);
                            if (!verifySuccess) {
                                notifyFailed("check sign fail", callback);
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // If "message" is absent, getString throws; the catch below then
                            // passes that exception's message to the callback instead.
                            String errorMsg = resultObj.getString("message");
                            notifyFailed(errorMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailed(e.getMessage(), callback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two overloads because the two callback interfaces are unrelated types; with a null callback
     * the failure is only logged by the caller, if at all.
     */
    private void notifyFailed(String errorMsg, LeyoEmailInfoCallback callback) {
        if (callback != null) {
            callback.onFailed(errorMsg);
        }
    }

    private void notifyFailed(String errorMsg, LeyoEmailManageCallback callback) {
        if (callback != null) {
            callback.onFailed(errorMsg);
        }
    }

    /**
     * Deletes one message by id through the shared post path.
     */
    public void deleteEmail(int emailId, LeyoEmailManageCallback callback) {
        String url = "https://data.sdkserver.example/api/v2.Email/del";
        postEmailAction(url, emailId, callback);
    }

    /**
     * Fetches the user's message list. It uses the same checks and signing as postEmailAction, but
     * the reply carries an encrypted payload that must be decrypted.
     */
    public void getEmailList(LeyoEmailInfoCallback callback) {
        if (!SdkManager.getInstance().isInitialized()) {
            String msg = "sdk not initialized";
            Logger.error(msg);
            notifyFailed(msg, callback);
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            String msg = "user not login";
            Logger.error(msg);
            notifyFailed(msg, callback);
            return;
        }

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", LoginManager.getInstance().getUid());
            dataObj.put("user_id", LoginManager.getInstance().getUserId());

            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = SignUtil.randomString();
            String signData = SignUtil.computeSign(key, nonce, timestamp);
            // The header action is fixed as "getEmailList" rather than taken from the URL's last
            // segment, which would be "index".
            HashMap headers = SignUtil.buildHeaders("getEmailList", signData, key, nonce, timestamp);
            String data = SignUtil.encryptBody(dataObj.toString(), signData, key);
            String url = "https://data.sdkserver.example/api/v2.Email/index";
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.error("LeyoEmail getEmailList onReqFailed\n" + errorMsg);
                    notifyFailed(errorMsg, callback);
                }

                private void handleResponse(String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int status = resultObj.getInt("status");
                        if (status == 200) {
                            boolean verifySuccess = SignUtil.verifySign(resultObj, key);
                            if (!verifySuccess) {
                                notifyFailed("check sign fail", callback);
                                return;
                            }
                            // Decryption needs both signData and key from this request, so it must
                            // run after the signature check and inside this handler.
                            String dataStr = SignUtil.decryptBody(resultObj, signData, key);
                            Logger.debug("LeyoEmail getEmailList decrypt\n" + dataStr);
                            // Parsing as a JSONArray requires a top-level array; an object or bad
                            // text throws, and the catch turns it into onFailed with the parser's
                            // message.
                            JSONArray emailList = new JSONArray(dataStr);
                            if (callback != null) {
                                // The caller receives the array re-serialized as a string, not the
                                // JSONArray itself.
                                callback.onSuccess(emailList.toString());
                            }
                        } else {
                            String errorMsg = resultObj.getString("message");
                            notifyFailed(errorMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("LeyoEmail getEmailList JSONException\n" + e.getMessage());
                        notifyFailed(e.getMessage(), callback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one message as read by id through the shared post path.
     */
    public void readEmail(int emailId, LeyoEmailManageCallback callback) {
        String url = "https://data.sdkserver.example/api/v2.Email/read";
        postEmailAction(url, emailId, callback);
    }

    /**
     * Receives one message by id through the shared post path.
     */
    public void receiveEmail(int emailId, LeyoEmailManageCallback callback) {
        String url = "https://data.sdkserver.example/api/v2.Email/receive";
        postEmailAction(url, emailId, callback);
    }
}
