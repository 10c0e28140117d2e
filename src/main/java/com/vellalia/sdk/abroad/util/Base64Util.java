package com.vellalia.sdk.abroad.util;

import java.util.Base64;

/**
 * Standard Base64 with no line breaks, so that the result fits in a header.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
