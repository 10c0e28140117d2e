/*
 * Sends in-app order requests to a payment server and keeps a local cache of purchases that still
 * need verifying. The server calls create an order and return its id, verify a purchase, report
 * consumption or failure, and list the user's orders. Every call follows one path: check that the
 * SDK is initialized and a user is logged in, then build a JSON body. It then derives a signature
 * from a fresh random string, a 16-character nonce and a timestamp in seconds, encrypts the body
 * with that signature and string, and posts it asynchronously. Cached purchases live as one JSON
 * array under a single tracker key, so checkLocalOrders can verify each one again and drop it once
 * the server accepts it.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.PurchaseTracker;
import com.vellalia.sdk.abroad.login.LoginManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server side order handling:
 * - createOrder
 * - verifyOrder
 * - consumeOrder
 * - queryOrder
 * - failOrder
 * - local cache of orders that still need verification
 */
public class PurchaseManager {
    // singleton object
    private  static PurchaseManager instance;

    /**
     * Creates the shared instance on first use. The class keeps no other fields, because every
     * order method reads login and activity state from the SDK and login managers each time it
     * runs.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                instance = new PurchaseManager();
            }
        }

        return instance;
    }


    /**
     * Passes a create order failure message to the callback, if any
     */
    private void notifyCreateOrderFailed(String msg, LeyoCreateOrderCallback callback) {
        // A null callback is allowed, and in that case the failure message is simply dropped.
        if (callback != null) {
            callback.onFailed(msg);
        }
    }



    /**
     * Creates an order on the server and returns its order id through the callback
     */
    public void createOrder(final String product_id, final double amount, final LeyoCreateOrderCallback callback) {
        // msg is assigned only on the two precondition branches. The request branch returns before
        // the failure report at the end of the method.
        String msg;

        // check
        if (!SdkManager.getInstance().isInitialized()) {
            // Initialization is checked before login, so an uninitialized SDK reports that reason
            // even when no user is logged in either.
            msg = "sdk not initialized";
        }
        else if (!LoginManager.getInstance().isLoggedIn()) {
            msg = "user not login";
        }
        else {
            try {
                // json data
                final Activity activity = SdkManager.getInstance().getActivity();
                JSONObject json = new JSONObject();
                json.put("uid", LoginManager.getInstance().getUid());
                json.put("user_id", LoginManager.getInstance().getUserId());
                json.put("amount", amount);
                // The currency code is fixed, so amount is always read by the server as USD
                // whatever the product.
                json.put("amount_code", "USD");
                json.put("product_id", product_id);
                json.put("pay_type",3);
                json.put("package", activity.getPackageName());

                // request object
                String nonce = SignUtil.randomString(16);
                // The timestamp is in whole seconds, so 12,345 ms becomes 12. The same value goes
                // into both the signature and the headers.
                long timestamp = System.currentTimeMillis() / 1000;
                // A new random string and signature are made for every request. Both are final
                // because the reply handler below needs the same pair to check and decrypt the
                // response.
                final String signrandom = SignUtil.randomString();// Random coded string
                final String sign = SignUtil.computeSign(signrandom, nonce, timestamp);
                // The first argument labels the operation in the headers, and each public method
                // passes its own label.
                HashMap<String, String> headers = SignUtil.buildHeaders("createOrder", sign, signrandom, nonce, timestamp);
                String data = SignUtil.encryptBody(json.toString(), sign, signrandom); //Encrypted data
                // request
                HttpClient.getInstance(activity).post("https://data.payserver.example/api/v2.payment/createOrder", data, headers, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is cast to String, so the HTTP client is expected to hand
                        // back the raw body text.
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without an integer status throws here and ends in the catch,
                            // which reports the error to the callback.
                            int status = obj.getInt("status");
                            if (status == 200) {
                                // The signature is checked before decrypting, so a reply that
                                // fails the check never has its body read and no order id is
                                // returned.
                                if(!SignUtil.verifySign(obj,signrandom)){// verify the response sign
                                    notifyCreateOrderFailed("check sign fail",callback);
                                    return;
                                }
                                // decrypt the response data
                                String decrypt = SignUtil.decryptBody(obj,sign,signrandom);
                                Logger.debug("LeyoGameServerPurchase createOrder decrypt\n" + decrypt);
                                // The decrypted text must be a JSON object holding order_id. The
                                // variable is reused so that only the id string is handed to the
                                // callback.
                                decrypt = new JSONObject(decrypt).getString("order_id"); //json Parse data
                                if(callback != null) {
                                    callback.onSuccess(decrypt);
                                }
                            } else {
                                // Non-200 replies pass the server's message through. If that field
                                // is absent, getString throws and the catch reports the error.
                                notifyCreateOrderFailed(obj.getString("message"),callback);
                            }
                        } catch (Exception e) {
                            // Parse and decrypt errors reach the callback as a failure.
                            e.printStackTrace();
                            notifyCreateOrderFailed(e.getMessage(), callback);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Logger.log("LeyoGameServerPurchase createOrder\n" + error);
                        // Transport errors from the HTTP client are logged and forwarded to the
                        // callback unchanged.
                        notifyCreateOrderFailed(error,callback);
                    }
                });
            }
            catch (Exception e) {
                // Errors while building the body, signature or encrypted data are printed only,
                // and the callback is not told.
                e.printStackTrace();
            }

            // Returning here keeps the precondition failure report below from running after a
            // request was sent.
            return;
        }
        // on failed
        Logger.log(msg);
        // Precondition failures reach the callback synchronously, on the caller's thread, before
        // any network work.
        notifyCreateOrderFailed(msg, callback);
    }

    /**
     * Reports a failed order to the server
     */
    public void failOrder(String status,String order_id, String fail_msg) {
        // There is no callback here, so precondition failures are only logged.
        String msg;

        // check
        if (!SdkManager.getInstance().isInitialized()) {
            msg = "sdk not initialized";
        }
        else if (!LoginManager.getInstance().isLoggedIn()) {
            msg = "user not login";
        }
        else {
            try {
                // json data
                JSONObject json = new JSONObject();
                // The status is sent as the caller's string, with no check of its value.
                json.put("status",status);
                json.put("order_id",order_id);
                json.put("fail_msg",fail_msg);
                json.put("user_id", LoginManager.getInstance().getUserId());
                // request
                String nonce = SignUtil.randomString(16);
                long timestamp = System.currentTimeMillis() / 1000;
                final String signrandom = SignUtil.randomString();// Random coded string
                final String sign = SignUtil.computeSign(signrandom, nonce, timestamp);
                // The header label is failOrderEvent, while the request is posted to the failOrder
                // path.
                HashMap<String, String> headers = SignUtil.buildHeaders("failOrderEvent", sign, signrandom, nonce, timestamp);
                String data = SignUtil.encryptBody( json.toString() , sign, signrandom);//Encrypted data
                HttpClient.getInstance(SdkManager.getInstance().getActivity())
                        .post("https://data.payserver.example/api/v2.payment/failOrder", data, headers, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((String)response);
                            }

                            public void handleResponse(String response) {
                                // The reply is only logged. Its status, signature and body are not
                                // checked, so the caller never learns the outcome.
                                Logger.debug("LeyoGameServerPurchase failOrderEvent\n" +  response);
                            }

                            @Override
                            public void onFailure(String error) {
                                Logger.log("LeyoGameServerPurchase failOrderEvent\n" + error);
                            }
                        });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // on failed
        Logger.log(msg);
    }

    /**
     * consume order
     */
    public void consumeOrder(String onOrder_id) {
        String msg;

        // check
        if (!SdkManager.getInstance().isInitialized()) {
            msg = "sdk not initialized";
        }
        else if (!LoginManager.getInstance().isLoggedIn()) {
            msg = "user not login";
        }
        else {
            try {
                // json data
                JSONObject json = new JSONObject();
                json.put("uid", LoginManager.getInstance().getUid());
                json.put("user_id", LoginManager.getInstance().getUserId());
                // The order id is sent as given, with no check for null or empty.
                json.put("order_id", onOrder_id);

                // request
                String nonce = SignUtil.randomString(16);
                long timestamp = System.currentTimeMillis() / 1000;
                final String signrandom = SignUtil.randomString();// Random coded string
                final String sign = SignUtil.computeSign(signrandom, nonce, timestamp);
                // The header label is consume, while the request is posted to the cost path.
                HashMap<String, String> headers = SignUtil.buildHeaders("consume", sign, signrandom, nonce, timestamp);
                String data = SignUtil.encryptBody( json.toString() , sign, signrandom);//Encrypted data
                HttpClient.getInstance(SdkManager.getInstance().getActivity())
                        .post("https://data.payserver.example/api/v2.payment/cost", data, headers, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((String)response);
                            }

                            public void handleResponse(String response) {
                                // As with failOrder, the reply is logged without checking status
                                // or signature, and the method has no way to report a result.
                                Logger.debug("LeyoGameServerPurchase consume\n" +  response);
                            }

                            @Override
                            public void onFailure(String error) {
                                Logger.log("LeyoGameServerPurchase consume\n" + error);
                            }
                        });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // on failed
        Logger.log(msg);
    }

    /**
     * query order
     */
    public void queryOrder(final LeyoQueryOrderCallback callback) {
        String msg;

        // check
        if (!SdkManager.getInstance().isInitialized()) {
            msg = "sdk not initialized";
        }
        else if (!LoginManager.getInstance().isLoggedIn()) {
            msg = "user not login";
        }
        else {
            try {
                // json data
                JSONObject json = new JSONObject();
                // Only the user's identity is sent, so the server chooses which orders to return.
                json.put("uid", LoginManager.getInstance().getUid());
                json.put("user_id", LoginManager.getInstance().getUserId());

                // request queryOrder
                String nonce = SignUtil.randomString(16);
                long timestamp = System.currentTimeMillis() / 1000;
                final String signrandom = SignUtil.randomString();// Random coded string
                final String sign = SignUtil.computeSign(signrandom, nonce, timestamp);
                HashMap<String, String> headers = SignUtil.buildHeaders("queryOrder", sign, signrandom, nonce, timestamp);
                String data = SignUtil.encryptBody( json.toString() ,sign, signrandom);//Encrypted data
                HttpClient.getInstance(SdkManager.getInstance().getActivity())
                        .post("https://data.payserver.example/api/v2.payment/queryOrder", data, headers, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(Object response) {
                               handleResponse((String)response);
                            }

                            public void handleResponse(String response) {
                                Logger.debug("LeyoGameServerPurchase queryOrder\n" +  response);

                                try {
                                    JSONObject obj = new JSONObject(response);
                                    int status = obj.getInt("status");
                                    if (status == 200) {
                                        // A reply that fails the signature check is dropped
                                        // silently, because this method has no failure callback.
                                        if(!SignUtil.verifySign(obj,signrandom)){// verify the response sign
                                            return;
                                        }
                                        // decrypt the response data
                                        String decrypt = SignUtil.decryptBody(obj,sign,signrandom);
                                        Logger.debug("LeyoGameServerPurchase queryOrder decrypt\n" + decrypt);
                                        // The decrypted text must be a JSON array of orders,
                                        // otherwise the catch below logs the parse error.
                                        JSONArray jsonArray = new JSONArray(decrypt); //json Parse data
                                        final int length = jsonArray.length();
                                        // An empty array does not call the callback, so the caller
                                        // cannot tell "no orders" apart from a failed request.
                                        if(length > 0 ) {

                                            // This wraps the array under a data key, so two orders
                                            // give {"data":[{...},{...}]}. The local json here
                                            // shadows the request body built above.
                                            JSONObject json = new JSONObject();
                                            json.put("data", jsonArray);

                                            if (callback != null) {
                                                callback.onResult(json.toString());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Parse errors are logged with their message, and the callback
                                    // is not called.
                                    Logger.log("LeyoGameServerPurchase queryOrder\n" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // Transport failures are logged only, and the callback is not
                                // called.
                                Logger.log("LeyoGameServerPurchase queryOrder\n" + error);
                            }
                        });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // on failed
        Logger.log(msg);
    }



    /**
     * Verifies a purchase with the server; on success the callback gets the product id
     * and the order id returned by the server
     */
    public void verifyOrder(final String product_id,final String onOrderId, final String data_json , final String sign,final LeyoVerifyOrderCallback callback) {
        // Like createOrder, this method reports precondition failures to the callback as well as
        // logging them.
        String msg;

        // check
        if (!SdkManager.getInstance().isInitialized()) {
            msg = "sdk not initialized";
        }
        else if (!LoginManager.getInstance().isLoggedIn()) {
            msg = "user not login";
        }
        else {
            try {
                // json data
                JSONObject json = new JSONObject();
                json.put("uid", LoginManager.getInstance().getUid());
                json.put("user_id", LoginManager.getInstance().getUserId());
                // The purchase data and its signature are forwarded as plain strings, exactly as
                // the caller or the local cache holds them.
                json.put("data_json", data_json);
                json.put("order_id",onOrderId);
                json.put("sign",sign);
                // request
                String nonce = SignUtil.randomString(16);
                long timestamp = System.currentTimeMillis() / 1000;
                final String signrandom = SignUtil.randomString();// Random coded string
                // This request signature is named requestSign to keep it apart from the sign
                // parameter, which is the purchase signature placed inside the body.
                final String requestSign =  SignUtil.computeSign(signrandom, nonce, timestamp);
                HashMap<String, String> headers = SignUtil.buildHeaders("verifyOrder", requestSign, signrandom, nonce, timestamp);
                String data = SignUtil.encryptBody( json.toString() , requestSign, signrandom);//Encrypted data
                HttpClient.getInstance(SdkManager.getInstance().getActivity())
                        .post("https://data.payserver.example/api/v2.payment/verifyOrder", data, headers, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((String)response);
                            }

                            public void handleResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    int status = obj.getInt("status");
                                    // message is read before status is tested. A reply without it
                                    // throws and goes to the catch, even when the status is 200.
                                    String message = obj.getString("message");
                                    if (status == 200) {
                                        if(!SignUtil.verifySign(obj,signrandom)){// verify the response sign
                                            notifyVerifyOrderFailed("check sign fail",callback);
                                            return;
                                        }
                                        // decrypt the response data
                                        String decrypt = SignUtil.decryptBody(obj,requestSign,signrandom);
                                        Logger.debug("LeyoGameServerPurchase verifyOrder decrypt\n" + decrypt);
                                        JSONObject orderjson = new JSONObject(decrypt); //json Parse data
                                        // Only state 1 counts as verified. Any other value, such
                                        // as 0, is reported as "order check sign fail".
                                        int state = orderjson.getInt("state");
                                        if(state == 1) {
                                            String order_id = orderjson.getString("order_id");
                                            if(callback != null) {
                                                // The callback gets the caller's product_id, but the
                                                // order_id it gets comes from the decrypted reply
                                                // rather than the onOrderId that was sent.
                                                callback.onVerifySuccess(product_id,order_id);
                                            }
                                        }else {
                                            notifyVerifyOrderFailed("order check sign fail",callback);
                                        }
                                    } else {
                                        notifyVerifyOrderFailed(message,callback);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.log("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                                    // Unlike createOrder, parse and decrypt errors here do reach
                                    // the callback, carrying the exception message.
                                    notifyVerifyOrderFailed(e.getMessage(),callback);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                Logger.log("LeyoGameServerPurchase verifyOrder\n" + error);
                                notifyVerifyOrderFailed(error,callback);
                            }
                        });
            }
            catch (Exception e) {
                // Errors while building the request are printed only, and the callback is not
                // told.
                e.printStackTrace();
            }

            return;
        }
        // on failed
        Logger.log(msg);
        // Precondition failures are reported synchronously, with the same messages that
        // createOrder uses.
        notifyVerifyOrderFailed(msg,callback);
    }


    /**
     * Saves a purchase to the local order cache
     */
    public void saveLocalOrders(String product_id, String onOrder_id, String originalJson, String signature) {
        try {
            Activity activity = SdkManager.getInstance().getActivity();
            JSONObject json = new JSONObject();
            // The record's four fields, in this order, are what deleteLocalOrders rebuilds and
            // compares by string form, so both methods must keep the same keys and order.
            json.put("product_id", product_id);
            json.put("order_id", onOrder_id);
            json.put("original_json", originalJson);
            json.put("signature", signature);
            JSONArray jsonArray = null;
            // TextUtils.isEmpty treats both null and "" as empty, so a missing cache starts a new
            // array.
            String orderInfo = PurchaseTracker.getValue(activity, "leyo_and_local_orders");
            // check the cache
            if (!TextUtils.isEmpty(orderInfo)) {
                jsonArray = new JSONArray(orderInfo);
            } else {
                jsonArray = new JSONArray();
            }
            // To put a record Inside the array
            jsonArray.put(json);
            // The whole array is written back as one string on every save.
            PurchaseTracker.setValue(activity, "leyo_and_local_orders", jsonArray.toString());

        } catch (JSONException e) {
            // A cached value that is not a valid JSON array throws here, so the new record is not
            // saved.
            e.printStackTrace();
            Logger.log("saveLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * Passes a verification failure message to the callback, if any
     */
    private void notifyVerifyOrderFailed(String msg, LeyoVerifyOrderCallback callback) {
        if (callback != null) {
            callback.onVerifyFailed(msg);
        }
    }

    /**
     * Delete the local memory order
     * Check for existing records and delete them
     */
    public void deleteLocalOrders(String product_id, String onOrder_id, String originalJson, String signature) {
        try {
            // The comparison below is on string form, so this record must be built with the same
            // keys, order and values that saveLocalOrders wrote.
            JSONObject json = new JSONObject();
            json.put("product_id", product_id);
            json.put("order_id", onOrder_id);
            json.put("original_json", originalJson);
            json.put("signature", signature);
            String orderInfo = PurchaseTracker.getValue(SdkManager.getInstance().getActivity(), "leyo_and_local_orders");
            Logger.debug("deleteLocalOrders: local orders before: " + orderInfo);
            // An empty cache string fails to parse here and ends in the catch, which logs the
            // error.
            JSONArray jsonArray = new JSONArray(orderInfo);
            // Search for an array and delete records that are equal to oject
            if(jsonArray.length() > 0 ) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objTemp = jsonArray.getJSONObject(i);
                    // equal
                    if (objTemp.toString().equals(json.toString())) {
                        jsonArray.remove(i--);
                        // Each match is written back right away, and the store is read again only
                        // to log the result.
                        PurchaseTracker.setValue(SdkManager.getInstance().getActivity(), "leyo_and_local_orders", jsonArray.toString());
                        orderInfo = PurchaseTracker.getValue(SdkManager.getInstance().getActivity(), "leyo_and_local_orders");
                        Logger.debug("deleteLocalOrders: local orders delete after: " + orderInfo);
                    }
                }
            }else{
                // This is reached only when the cache holds an empty array rather than no value at
                // all.
                Logger.warn("deleteLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are logged, and the cache is left as it was.
            Logger.log("deleteLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * Verifies every cached order again and removes it from the cache once verified
     */
    public void checkLocalOrders() {
        try {
            // Every cached record is read from the same key that saveLocalOrders writes.
            String orderInfo = PurchaseTracker.getValue(SdkManager.getInstance().getActivity(), "leyo_and_local_orders");
            // check the cache
            if (!TextUtils.isEmpty(orderInfo)) {
                JSONArray jsonArray = new JSONArray(orderInfo);
                // The length is taken once. Verification is asynchronous, so deletions happen
                // after this loop ends and cannot change the array it walks.
                final int length = jsonArray.length();
                if(length > 0 ) {
                    for (int i = 0; i < length; i++) {
                        JSONObject objTemp = jsonArray.getJSONObject(i);
                        String product_id = objTemp.getString("product_id");
                        String onOrder_id = objTemp.getString("order_id");
                        String originalJson = objTemp.getString("original_json");
                        // A record missing any field throws here, which ends the loop, so the
                        // records after it are not verified on this call.
                        String signature = objTemp.getString("signature");
                        // verify the cached order again
                        PurchaseManager.getInstance().verifyOrder(product_id,onOrder_id,originalJson,signature, new LeyoVerifyOrderCallback() {
                            @Override
                            public void onVerifyFailed(String msg) {
                                // A record that fails verification stays in the cache and is tried
                                // again on the next call.
                                Logger.log("checkLocalOrders onVerifyFailed: "+msg);
                            }

                            @Override
                            public void onVerifySuccess(String product_id,String orderId ) {
                                Logger.debug("checkLocalOrders onVerifySuccess");
                                //To verify success and then delete local records
                                PurchaseManager.this.deleteLocalOrders(product_id, orderId,originalJson,signature);
                            }
                        });
                    }
                }else {
                    Logger.warn("checkLocalOrders: no local orders");
                }
            } else {
                Logger.warn("checkLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("checkLocalOrders Exception:" + e.getMessage());
        }
    }

}
