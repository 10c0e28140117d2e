/*
 * Reports analytics events for the logged-in user: ad revenue, purchases and custom named events.
 * Each report is dropped with only a log line when the SDK is not initialized or no user is logged
 * in. Otherwise the body holds uid and user_id plus the event fields, is signed and encrypted with
 * a fresh random key, and is posted through HttpClient. Replies and failures are only logged;
 * callers receive no result. Ad revenue and purchases go through sendBiEvent, which picks the
 * field and URL by event name; custom events build their own request.
 */
package com.vellalia.sdk.abroad.event;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.LoginManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class EventReporter {

    /**
     * Volatile so double-checked locking never exposes a partly constructed instance to another
     * thread.
     */
    private static volatile EventReporter instance;

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The event name chooses the body field and endpoint: "ads" sends the value as "ecpm",
     * "purchase" as "amount". It is also the action name passed to buildHeaders.
     */
    private void sendBiEvent(final String eventName, String eventValue) {
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            return;
        }

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", LoginManager.getInstance().getUid());
            dataObj.put("user_id", LoginManager.getInstance().getUserId());

            String url = "";
            if (eventName.equals("ads")) {
                dataObj.put("ecpm", eventValue);
                url = "https://data.sdkserver.example/api/v2.user/ads";
            } else if (eventName.equals("purchase")) {
                dataObj.put("amount", eventValue);
                url = "https://data.sdkserver.example/api/v2.user/purchase";
            }
            // Currency is added for every event sent here, fixed as "USD".
            dataObj.put("currency", "USD");

            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = SignUtil.randomString();
            String signData = SignUtil.computeSign(key, nonce, timestamp);
            HashMap headers = SignUtil.buildHeaders(eventName, signData, key, nonce, timestamp);
            String data = SignUtil.encryptBody(dataObj.toString(), signData, key);

            // The reply is cast to String and only logged; nothing reads its status or signature.
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.debug("LeyoBI " + eventName + " event onReqFailed:\n" + errorMsg);
                }

                private void handleResponse(String result) {
                    Logger.debug("LeyoBI " + eventName + " event onReqSuccess:\n" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf keeps Java's double text, so 12.5 becomes "12.5" and 1.0E7 stays "1.0E7".
     */
    public void trackPurchase(double amount) {
        sendBiEvent("purchase", String.valueOf(amount));
    }

    /**
     * Sends a free-form event as event_name and event_value at the custom event endpoint. The
     * header action is always "event", whatever the name.
     */
    public void trackEvent(final String eventName, String eventValue) {
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.error("sdk not initialized");
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.error("user not login");
            return;
        }

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", LoginManager.getInstance().getUid());
            dataObj.put("user_id", LoginManager.getInstance().getUserId());
            dataObj.put("event_name", eventName);
            dataObj.put("event_value", eventValue);

            // Nonce, timestamp in whole seconds and key are new for each call, so every report
            // gets its own signature.
            String nonce = SignUtil.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = SignUtil.randomString();
            String signData = SignUtil.computeSign(key, nonce, timestamp);
            HashMap headers = SignUtil.buildHeaders("event", signData, key, nonce, timestamp);
            String data = SignUtil.encryptBody(dataObj.toString(), signData, key);

            String url = "https://data.sdkserver.example/api/v2.user/custom_event";
            HttpClient.getInstance(SdkManager.getInstance().getContext()).post(url, data, headers, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Failures are logged at debug level and not retried.
                    Logger.debug("LeyoEvent " + eventName + " event onReqFailed:\n" + errorMsg);
                }

                private void handleResponse(String result) {
                    Logger.debug("LeyoEvent " + eventName + " event onReqSuccess:\n" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackAdRevenue(double ecpm) {
        // Plain decimal text with no exponent or grouping, up to 16 fraction digits and trailing
        // zeros dropped: 12.50 becomes "12.5", 1.0E7 becomes "10000000". The separator is always a
        // dot, whatever the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.US));
        sendBiEvent("ads", decimalFormat.format(ecpm));
    }
}
