package com.vellalia.sdk.abroad.util;

/**
 * Encrypts a request or reply body with a key derived from that request's sign and token, so
 * that only the two ends of one call can read it.
 */
public class DataCipher {

    public static String encrypt(String data, String sign, String token) throws Exception {
        return AesUtil.encrypt(data, AesUtil.deriveKey(sign + token));
    }

    public static String decrypt(String data, String sign, String token) throws Exception {
        return AesUtil.decrypt(data, AesUtil.deriveKey(sign + token));
    }
}
