/*
 * Encryption helper that DataCipher builds on: deriveKey turns a secret into key text, encrypt
 * seals a UTF-8 string under that key, and decrypt reverses encrypt's exact byte layout.
 */
package com.vellalia.sdk.abroad.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with a random IV put before the cipher text, all in Base64. Keys are 32 hex digits
 * derived from a secret.
 */
public class AesUtil {

    /**
     * PKCS5 padding rounds the plain text up to whole 16-byte blocks, so 5 bytes become 16 and 16
     * bytes become 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String deriveKey(String secret) {
        return Md5Util.md5(secret);
    }

    public static String encrypt(String data, String key) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV on each call makes equal texts encrypt differently; the IV travels inside the
        // output, so decrypt needs nothing else.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // The IV comes first and the cipher text follows: a 5-byte text gives 16 + 16 = 32 bytes,
        // which is 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64Util.encode(out);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] in = Base64Util.decode(data);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Takes the IV from the first 16 bytes and decrypts only the bytes after them, which
        // mirrors encrypt's layout.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * The key text's UTF-8 bytes are the key itself, so deriveKey's 32 hex digits give 32 bytes
     * and thus AES-256; AES accepts only 16, 24 or 32 bytes.
     */
    private static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
