/*
 * Reverses the server's encryption of response bodies.
 */
package com.bradaza.gcframework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * Decrypts Base64 text sent with AES/ECB/PKCS5Padding under the key's UTF-8 bytes.
     */
    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // For AES the key's UTF-8 bytes must be 16, 24 or 32 long, or init throws; the tests use a
        // 16-character ASCII key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Bad Base64, a wrong length or bad padding throws here, and the caller gets it as the
        // declared Exception.
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
