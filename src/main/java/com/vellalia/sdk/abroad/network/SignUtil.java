/*
 * Builds the signing and encryption pieces for calls to the SDK server, and checks the server's
 * replies. A caller makes a nonce and token with randomString, computes sign with computeSign,
 * then passes all of them to buildHeaders and encryptBody. The same sign and token must be kept to
 * run verifySign and decryptBody on the reply. secretKey, debugEnabled and logTag are static state
 * shared by every call: setSecretKey has to run before signing for the key to count, and each
 * buildHeaders call replaces logTag.
 */
package com.vellalia.sdk.abroad.network;

import android.util.Log;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.util.AesUtil;
import com.vellalia.sdk.abroad.util.Base64Util;
import com.vellalia.sdk.abroad.util.DataCipher;
import com.vellalia.sdk.abroad.util.Md5Util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtil {
    public static String randomString() {
        return randomString(16);
    }

    public static String randomString(int len) {
        final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder str = new StringBuilder(len);
        // Each character is drawn at random from 62 letters and digits, so the strings never
        // contain "__", which the auth header uses as its separator.
        SecureRandom ran = new SecureRandom();

        for (int i = 0; i < len; i++) {
            str.append(chars.charAt(ran.nextInt(chars.length())));
        }
        return str.toString();
    }

    public static String computeSign(String token, String nonce, long timestamp) {
        // The server must join the fields in this same order: app id, token, nonce, timestamp in
        // seconds, version, then secretKey, before hashing with MD5.
        String str = SdkManager.getInstance().getAppId() + token + nonce + timestamp + SdkManager.getInstance().getVersion() + secretKey;
        return Md5Util.md5(str);
    }

    private static String secretKey = "";

    public static String encryptBody(String data, String sign, String token) throws Exception {
        if (debugEnabled) {
            log(logTag + " body: \n" + data);
        }
        JSONObject jsonObject = new JSONObject();
        // The ciphertext is wrapped as {"encrypted_data": ...} and sent as the request body.
        jsonObject.put("encrypted_data", DataCipher.encrypt(data, sign, token));
        return jsonObject.toString();
    }


    private static String buildAuthHeader(String sign, String token, String nonce, long timestamp) throws Exception {
        // The app key is Base64-decoded to UTF-8 text, and that text is the input for the AES key.
        byte[] bytes = Base64Util.decode(SdkManager.getInstance().getAppKey());
        String aesKey = AesUtil.deriveKey(new String(bytes, "UTF-8"));

        // The header value has four parts joined by "__": the AES-encrypted sign, the Base64
        // token, the nonce and the timestamp.
        return AesUtil.encrypt(sign, aesKey) + "__" + Base64Util.encode(token.getBytes("UTF-8")) + "__" + nonce + "__" + timestamp;
    }

    public static String decryptBody(JSONObject data, String sign, String token) throws Exception {
        // The reply must have the shape {"data":{"encrypted_data":...}}; if a key is missing, a
        // JSONException is thrown to the caller.
        String encryptedData = data.getJSONObject("data").getString("encrypted_data");
        String result = DataCipher.decrypt(encryptedData, sign, token);
        if (debugEnabled) {
            log(logTag + " decryptData: \n" + result);
        }
        return result;
    }


    //用于检查log
    private static String logTag;
    private static boolean debugEnabled = false;

    public static HashMap<String, String> buildHeaders(String logTag, String sign, String token, String nonce, long timestamp) throws Exception {
        // The tag is kept statically and reused by the later debug logs in encryptBody and
        // decryptBody.
        SignUtil.logTag = logTag;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", SdkManager.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", SdkManager.getInstance().getVersion());
        headers.put("X-LEYO-AUTH", buildAuthHeader(sign, token, nonce, timestamp));
        headers.put("Content-Type", "application/json");


        if (debugEnabled) {
            log("===============================================" + logTag + "=============================================");
            StringBuilder content = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                content.append("[")
                        .append(key)
                        .append(" , ")
                        .append(value)
                        .append("]\n");
            }
            log(logTag + " headers: \n" + content);
        }
        return headers;
    }

    private static void log(String content) {
        final String TAG = "LeyoGameSDK";
        // Log lines have a length limit, so long text is logged in 2001-character pieces by
        // recursion; for example, 4500 characters are logged as 2001, 2001 and 498.
        if (content.length() > 2001) {
            Log.v(TAG, "Begin------->>>>>>>>" + content.substring(0, 2001) + "\n<<<<<<<<----------" + "End");
            log(content.substring(2001));
        } else {
            Log.v(TAG, "Begin------->>>>>>>>" + content + "\n<<<<<<<<----------" + "End");
        }
    }

    public static void setDebug(boolean enable) {
        debugEnabled = enable;
    }

    public static boolean verifySign(JSONObject response, String token) throws JSONException {
        String data = response.getString("data");
        long timestamp = response.getLong("timestamp");
        String sign = response.getString("sign");
        long now = System.currentTimeMillis() / 1000;
        long diff = Math.abs(now - timestamp);
        // A reply whose timestamp is more than 60 seconds before or after the device clock is
        // rejected before the hash is checked.
        if (diff > 60) {
            return false;
        }
        // The reply's "data" field is taken as text, and the hash covers app id, token, that text,
        // timestamp, version and secretKey, in that order.
        return sign.equals(Md5Util.md5(SdkManager.getInstance().getAppId() + token + data + timestamp + SdkManager.getInstance().getVersion() + secretKey));
    }

    public static void setSecretKey(String secretKey) {
        SignUtil.secretKey = secretKey;
    }
}
