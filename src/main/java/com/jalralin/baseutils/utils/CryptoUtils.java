package com.jalralin.baseutils.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts report text with AES under a 16-character key, and turns the result into
 * form-safe Base64 text.
 */
public class CryptoUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text; null when it fails.
     */
    public static byte[] encrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            return cipher.doFinal(data.getBytes(UTF_8));
        } catch (Exception e) {
            AppLog.logError("CryptoUtils", "encrypt failed, " + e);
            return null;
        }
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
