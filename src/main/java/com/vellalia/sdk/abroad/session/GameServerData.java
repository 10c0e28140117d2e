/*
 * Wraps the game server's HTTP endpoints for configuration, online time, public parameters and
 * per-user save files behind one shared instance. Each call builds a JSON body and posts it
 * through HttpClient; all but userOnline then report the outcome to a caller-supplied callback,
 * which may be null. getConfigs sends plain JSON with app id and version headers. The other
 * requests first require SdkManager to be initialized and LoginManager to report a login, then
 * sign and encrypt the body with SignUtil using a fresh token, nonce and seconds timestamp. Status
 * 200 replies are signature-checked and decrypted with that same token and sign before fields are
 * read, while the public upload, request and delete methods only pick the user id and save version
 * before delegating to one private worker per operation.
 */
package com.vellalia.sdk.abroad.session;

import android.app.Activity;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.LoginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameServerData {


    /**
     * Holds the shared instance that getInstance creates on first use; request data never lives
     * here, only in method locals.
     */
    public static GameServerData instance;

    public GameServerData() {
    }

    /**
     * Returns the shared instance, creating it only while the field is still null, so later calls
     * get the same object.
     */
    public static GameServerData getInstance() {
        if (instance == null) {
            synchronized (GameServerData.class) {
                instance = new GameServerData();
            }
        }
        return instance;

    }

    // 获取公共配置
    public void getConfigs(Activity activity, LeyoConfigsCallback configsCallback) {
        // Only building the request JSON can throw here; such a JSONException is rethrown
        // unchecked to the caller and never reaches configsCallback.
        try {
            // 参数
            JSONObject jsonObject = new JSONObject();
            // Unlike the signed calls, this reads the uid from SdkManager and has no init or login
            // guard, so it does not depend on a user being logged in.
            jsonObject.put("uid", SdkManager.getInstance().getUid());

            // 请求头
            HashMap<String, String> headers = new HashMap<>();
            // These two headers are the only identification sent; the body goes out as plain JSON,
            // without SignUtil signing or encryption.
            headers.put("X-LEYO-APP-ID", SdkManager.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", SdkManager.getInstance().getVersion());

            // 请求
            String url = "https://data.gameserver.example/api/v2.index/config";
            // HttpClient is obtained from the passed activity here, whereas every other request
            // uses SdkManager's context.
            HttpClient.getInstance(activity).post(url, jsonObject.toString(), headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The callback receives an Object, so the body is cast to String; each path
                    // below ends in a single callback call when configsCallback is non-null.
                    String s = (String) o;
                    Logger.info("LeyoGameServerData getConfigs onReqSuccess\n" + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        // Only status 200 counts as success. For example, a reply with status 500
                        // and a message field goes to onFailed with that message, while a reply
                        // lacking the message field throws and is reported by the catch below with
                        // the exception text.
                        if (status == 200) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String key = dataObj.getString("key");
                            String xmlKey = dataObj.getString("xml_key");

                            // 回调
                            if (configsCallback != null) {
                                configsCallback.onSuccess(key, xmlKey);
                            }
                        } else {
                            String message = jsonObject.getString("message");

                            // 回调
                            if (configsCallback != null) {
                                configsCallback.onFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        // Covers non-JSON bodies and missing status, data, key or xml_key fields;
                        // the exception message, which may be null, becomes the failure text.
                        e.printStackTrace();
                        String message = e.getMessage();
                        Logger.error("LeyoGameServerData getConfigs Exception\n" + message);
                        // 回调
                        if (configsCallback != null) {
                            configsCallback.onFailed(message);
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData getConfig onReqFailed\n" + errMsg);
                    // 回调
                    if (configsCallback != null) {
                        configsCallback.onFailed(errMsg);
                    }
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public void userOnline(String length) {
        // Reports online time with no callback, so every failure below, including the guards,
        // shows up only in the log.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            return;
        }

        try {
            // 参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("user_id", LoginManager.getInstance().getUserId());
            // length must be a decimal integer string: "90" is sent as the number 90, while "1.5"
            // or null throws NumberFormatException, which the catch at the end swallows, so no
            // request is sent.
            jsonObject.put("length", Integer.parseInt(length));

            // 签名参数
            String nonce = SignUtil.randomString(16);
            // Timestamp in whole seconds by integer division, e.g. 12345678 ms becomes 12345.
            long ts = System.currentTimeMillis() / 1000L;

            // A new random token is made per request; the sign derived from token, nonce and ts is
            // passed to both buildHeaders and encryptBody.
            String token = SignUtil.randomString();
            String sign = SignUtil.computeSign(token, nonce, ts);

            // 请求头
            HashMap<String, String> headers = SignUtil.buildHeaders("userOnline", sign, token, nonce, ts);

            // 加密
            String data = SignUtil.encryptBody(jsonObject.toString(), sign, token);

            // 请求
            String url = "https://data.gameserver.example/api/v2.index/online";
            // The reply is only logged at debug level and nothing is reported back to the caller.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    Logger.debug("LeyoGameServerData userOnline onReqSuccess\n" + s);
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData userOnline onReqFailed\n" + errMsg);
                }
            });
        } catch (Exception e) {
            // Any failure while building, signing, encrypting or posting is printed and otherwise
            // dropped.
            e.printStackTrace();
        }
    }

    // 获取公共参数
    public void getParams(String platform, LeyoParamsCallback callback) {
        // Guard failures go to the callback as well as the log, so a non-null callback hears back
        // even when no request is built.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            notifyParamsFailed("sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            notifyParamsFailed("user not login", callback);
            return;
        }

        try {
            // 参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("user_id", LoginManager.getInstance().getUserId());
            jsonObject.put("platform", platform);

            // 签名参数
            String nonce = SignUtil.randomString(16);
            long ts = System.currentTimeMillis() / 1000L;

            String token = SignUtil.randomString();
            // token and sign stay in scope for the anonymous response handler, which needs the
            // same pair to verify and decrypt the reply.
            String sign = SignUtil.computeSign(token, nonce, ts);

            // 请求头
            HashMap<String, String> headers = SignUtil.buildHeaders("getParams", sign, token, nonce, ts);
            // 加密
            String data = SignUtil.encryptBody(jsonObject.toString(), sign, token);

            // 请求
            String url = "https://data.gameserver.example/api/v2.index/params";
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    try {
                        // 解析返回结果
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        // Only a 200 reply is verified and decrypted; any other status passes the
                        // server's message to onFailed.
                        if (status == 200) {
                            // 验证签名
                            boolean checkResult = SignUtil.verifySign(jsonObject, token);
                            if (!checkResult) {
                                notifyParamsFailed("check sign fail", callback);
                                return;
                            }

                            // 检验通过
                            String decrypt = SignUtil.decryptBody(jsonObject, sign, token);
                            Logger.debug("LeyoGameServerData getParams decrypt\n" + decrypt);
                            //解析data
                            Object object = new JSONTokener(decrypt).nextValue();
                            if (object instanceof JSONObject) {
                                // With a null callback the fields are never read, so a reply
                                // missing them raises nothing in that case.
                                if (callback != null) {
                                    JSONObject decryptObject = new JSONObject(decrypt);
                                    // All four keys are required; getString throws on any missing
                                    // one, and the catch below turns that into onFailed.
                                    String param = decryptObject.getString("param");
                                    String information = decryptObject.getString("information");
                                    String email = decryptObject.getString("email");
                                    String qq = decryptObject.getString("qq");

                                    // 回调
                                    LeyoParams params = new LeyoParams(param, information, qq, email);
                                    // LeyoParams takes qq before email, the reverse of the order
                                    // they are read above.
                                    callback.onSuccess(params);
                                }
                            } else {
                                notifyParamsFailed("后台未配置有公共参数", callback);
                            }
                        } else {
                            // 回调
                            String message = jsonObject.getString("message");
                            notifyParamsFailed(message, callback);
                        }

                    } catch (Exception e) {
                        // Catches parse, verify and decrypt errors alike, passing the exception
                        // message, possibly null, to onFailed.
                        e.printStackTrace();
                        String message = e.getMessage();
                        Logger.error("LeyoGameServerData getParams Exception\n" + message);
                        notifyParamsFailed(message, callback);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData getParams onReqFailed\n" + errMsg);
                    notifyParamsFailed(errMsg, callback);
                }
            });
        } catch (Exception e) {
            // Failures before the request is sent are only logged; the callback is not called on
            // this path.
            e.printStackTrace();
            String message = e.getMessage();
            Logger.error("LeyoGameServerData getParams Exception\n" + message);
        }
    }

    // 上传指定用户游戏存档
    public void uploadUserData(String gameData, String userId, LeyoGameServerDataUploadCallback callback) {
        // Uploads for the given user id under the version SdkManager reports, not a caller-chosen
        // save version.
        uploadGameData(gameData, userId, SdkManager.getInstance().getVersion(), callback);
    }

    // 上传当前登录用户游戏存档
    public void uploadCurrentUserData(String gameData, LeyoGameServerDataUploadCallback callback) {
        // The current user id is read here, before uploadGameData runs its own init and login
        // checks.
        uploadGameData(gameData, LoginManager.getInstance().getUserId(), SdkManager.getInstance().getVersion(), callback);
    }

    // 上传当前登录用户游戏存档(版本)
    public void uploadCurrentUserVersion(String gameData, String version, LeyoGameServerDataUploadCallback callback) {
        // Same as uploadCurrentUserData except that the caller's version is stored as the save's
        // ver.
        uploadGameData(gameData, LoginManager.getInstance().getUserId(), version, callback);
    }

    // 请求指定用户的游戏数据
    public void requestUserData(String userId, LeyoGameServerDataRequestCallback callback) {
        // Thin delegate; all checks and parsing happen in requestGameData.
        requestGameData(userId, callback);
    }

    // 请求当前用户的游戏数据
    public void requestCurrentUserData(LeyoGameServerDataRequestCallback callback) {
        // The current user id is read before requestGameData checks the login state.
        requestGameData(LoginManager.getInstance().getUserId(), callback);
    }

    // 删除指定用户游戏存档
    public void deleteUserData(String userId, LeyoGameServerDataDeleteCallback callback) {
        // Thin delegate; all checks and parsing happen in deleteGameData.
        deleteGameData(userId, callback);
    }

    // 删除当前登录用户游戏存档
    public void deleteCurrentUserData(LeyoGameServerDataDeleteCallback callback) {
        // The current user id is read before deleteGameData checks the login state.
        deleteGameData(LoginManager.getInstance().getUserId(), callback);
    }

    /**
     * 上传指定用户游戏存档
     *
     * @param data     游戏存档内容
     * @param userId   指定用户ID
     * @param gameVer  游戏存档版本
     * @param callback 上传游戏数据的回调
     */
    private void uploadGameData(String data, String userId, String gameVer, LeyoGameServerDataUploadCallback callback) {
        // Both guards report through reportUploadFailure, so a caller gets onFailed rather than
        // silence when the SDK or the login is not ready.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            reportUploadFailure("sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            reportUploadFailure("user not login", callback);
            return;
        }

        try {
            // 准备参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            // user_id comes from the caller, while uid always comes from the current login.
            jsonObject.put("user_id", userId);
            jsonObject.put("data", data);
            jsonObject.put("ver", gameVer);

            // 1. 生成签名所需的参数
            String nonce = SignUtil.randomString(16); // 随机字符串
            // Seconds, not milliseconds, as in the other signed requests.
            long ts = System.currentTimeMillis() / 1000; // 当前时间戳（10位）

            // 2. 生成签名
            String token = SignUtil.randomString();
            // buildHeaders tags this request as upload; the other operations pass their own tag
            // with the same sign, token, nonce and ts.
            String sign = SignUtil.computeSign(token, nonce, ts);

            // 请求头
            HashMap<String, String> headers = SignUtil.buildHeaders("upload", sign, token, nonce, ts);
            // 加密
            String encoded = SignUtil.encryptBody(jsonObject.toString(), sign, token);
            // 请求
            String url = "https://data.gameserver.example/api/v2.user/saveFile";
            // The reply handler captures token and sign from this call, so each reply is checked
            // against the values of its own request.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, encoded, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    try {
                        // 解析返回结果
                        JSONObject jsonObject = new JSONObject(s);
                        // A body without a numeric status throws and is reported through the catch
                        // below.
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // 验证签名
                            boolean checkResult = SignUtil.verifySign(jsonObject, token);
                            if (!checkResult) {
                                reportUploadFailure("check sign fail", callback);
                                return;
                            }

                            // 检验通过
                            String decrypt = SignUtil.decryptBody(jsonObject, sign, token);
                            // The decrypted body must hold last_time as a number; getLong throws
                            // otherwise and the failure path below takes over.
                            Logger.debug("LeyoGameServerData uploadGameData decrypt\n" + decrypt);
                            //解析data
                            JSONObject decryptObject = new JSONObject(decrypt);
                            // 后台最后保存的存档时间
                            long lastTime = decryptObject.getLong("last_time");

                            // 回调
                            LeyoUploadDataBean leyoUploadDataBean = new LeyoUploadDataBean(lastTime);
                            // The bean carries only last_time, and the null check comes after
                            // parsing, so a malformed reply still fails here even with no
                            // callback, just without being reported.
                            if (callback != null) {
                                callback.onSuccess(leyoUploadDataBean);
                            }
                        } else {
                            // 回调
                            String message = jsonObject.getString("message");
                            // Non-200 replies skip verification and pass the server's message
                            // through.
                            reportUploadFailure(message, callback);
                        }

                    } catch (Exception e) {
                        // Parse, sign and decrypt errors reach the callback as onFailed.
                        e.printStackTrace();
                        reportUploadFailure(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData uploadGameData onReqFailed\n" + errMsg);
                    reportUploadFailure(errMsg, callback);
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are printed only; the callback is not
            // notified in that case.
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant failure relay shared by each upload path: guards, status, signature and
     * exception failures all end here.
     */
    private void reportUploadFailure(String message, LeyoGameServerDataUploadCallback callback) {
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    /**
     * 请求指定用户的游戏数据
     *
     * @param userId   指定用户ID
     * @param callback 请求游戏数据的回调
     */
    private void requestGameData(String userId, LeyoGameServerDataRequestCallback callback) {
        // Same guards as the upload worker, reported through notifyRequestFailed.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            notifyRequestFailed("sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            notifyRequestFailed("user not login", callback);
            return;
        }

        try {
            // 准备参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            // The target user id is sent beside the logged-in uid, so a session can ask for
            // another user's save.
            jsonObject.put("user_id", userId);

            // 1. 生成签名所需的参数
            String nonce = SignUtil.randomString(16); // 随机字符串
            long ts = System.currentTimeMillis() / 1000; // 当前时间戳（10位）

            // 2. 生成签名
            String token = SignUtil.randomString();
            String sign = SignUtil.computeSign(token, nonce, ts);

            // 请求头
            HashMap<String, String> headers = SignUtil.buildHeaders("request", sign, token, nonce, ts);
            // 加密
            String encoded = SignUtil.encryptBody(jsonObject.toString(), sign, token);
            // 请求
            String url = "https://data.gameserver.example/api/v2.user/getFile";
            // Tagged as request in the headers; the handler reuses this call's token and sign to
            // check the reply.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, encoded, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    try {
                        // 解析返回结果
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // 验证签名
                            boolean checkResult = SignUtil.verifySign(jsonObject, token);
                            if (!checkResult) {
                                notifyRequestFailed("check sign fail", callback);
                                return;
                            }

                            // 检验通过
                            String decrypt = SignUtil.decryptBody(jsonObject, sign, token);
                            // ver and last_time are read before the callback null check, so a
                            // reply missing either throws even when no callback was given.
                            Logger.debug("LeyoGameServerData requestGameData decrypt\n" + decrypt);
                            //解析data
                            JSONObject decryptObject = new JSONObject(decrypt);
                            // 游戏存档版本
                            String gameVer = decryptObject.getString("ver");
                            // 后台最后保存的存档时间
                            long lastTime = decryptObject.getLong("last_time");

                            // 回调
                            LeyoRequestDataBean leyoRequestDataBean = new LeyoRequestDataBean(gameVer, lastTime);
                            // The data field is read only when a callback exists and is passed
                            // separately from the bean holding ver and last_time; a missing data
                            // key throws and reaches onFailed.
                            if (callback != null) {
                                callback.onSuccess(decryptObject.getString("data"), leyoRequestDataBean);
                            }
                        } else {
                            // 回调
                            String message = jsonObject.getString("message");
                            // Non-200 replies skip verification and decryption and report the
                            // server's message.
                            notifyRequestFailed(message, callback);
                        }

                    } catch (Exception e) {
                        // As with upload, a parse, sign or decrypt error here ends in onFailed.
                        e.printStackTrace();
                        notifyRequestFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData requestGameData onReqFailed\n" + errMsg);
                    notifyRequestFailed(errMsg, callback);
                }
            });
        } catch (Exception e) {
            // Build or send failures are printed only; the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * 删除指定用户游戏存档
     *
     * @param userId   指定用户ID
     * @param callback 删除游戏数据的回调
     */
    private void deleteGameData(String userId, LeyoGameServerDataDeleteCallback callback) {
        // Same guards as the other workers, reported through notifyDeleteFailed.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            notifyDeleteFailed("sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            notifyDeleteFailed("user not login", callback);
            return;
        }

        try {
            // 参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            // Only the two ids are sent; the server reply carries no fields that this method
            // reads.
            jsonObject.put("user_id", userId);

            // 签名参数
            String nonce = SignUtil.randomString(16);
            long ts = System.currentTimeMillis() / 1000L;

            String token = SignUtil.randomString();
            String sign = SignUtil.computeSign(token, nonce, ts);

            // 请求头
            HashMap<String, String> headers = SignUtil.buildHeaders("delete", sign, token, nonce, ts);
            // 加密
            String data = SignUtil.encryptBody(jsonObject.toString(), sign, token);

            // 请求
            String url = "https://data.gameserver.example/api/v2.user/logout";
            // Tagged as delete in the headers, with a fresh token, nonce and sign like the other
            // signed calls.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    try {
                        // 解析返回结果
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // 验证签名
                            boolean checkResult = SignUtil.verifySign(jsonObject, token);
                            // A signature mismatch stops before decryption and reports a fixed
                            // message.
                            if (!checkResult) {
                                notifyDeleteFailed("check sign fail", callback);
                                return;
                            }

                            // 检验通过
                            String decrypt = SignUtil.decryptBody(jsonObject, sign, token);
                            // The decrypted body is only logged; decryptBody still runs first, so
                            // if it throws the reply goes to onFailed instead of onSuccess.
                            Logger.debug("LeyoGameServerData deleteGameData decrypt\n" + decrypt);

                            // 回调
                            if (callback != null) {
                                // onSuccess carries no data; reaching it needs status 200 and a
                                // matching signature.
                                callback.onSuccess();
                            }
                        } else {
                            // 回调
                            String message = jsonObject.getString("message");
                            // Any other status passes the server's message, and a missing message
                            // field throws into the catch below.
                            notifyDeleteFailed(message, callback);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyDeleteFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Logger.error("LeyoGameServerData deleteGameData onReqFailed\n" + errMsg);
                    notifyDeleteFailed(errMsg, callback);

                }
            });
        } catch (Exception e) {
            // Failures before the request is posted are printed only and never reach the callback.
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant relay so each delete failure path can report without its own null check.
     */
    private void notifyDeleteFailed(String message, LeyoGameServerDataDeleteCallback callback) {
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    /**
     * Null-tolerant relay used by every failure path in requestGameData.
     */
    private void notifyRequestFailed(String message, LeyoGameServerDataRequestCallback callback) {
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    /**
     * Null-tolerant relay used by the guards, reply checks and exception paths of getParams.
     */
    private void notifyParamsFailed(String message, LeyoParamsCallback callback) {
        if (callback != null) {
            callback.onFailed(message);
        }
    }


}
