package com.solnevik.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and decryption for the game API: MD5 signs a request, and answers come back DES
 * encrypted (CBC, PKCS5 padding, the 8-character key also as IV) in Base64.
 */
public class MD5Util {

    public static String getMD5String(String text) {
        try {
            // The 16-byte digest becomes 32 lowercase hex characters; %02x keeps leading zeros, so
            // byte 0x0a gives "0a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty list gives "". ["a","b"] with ',' gives "a,b". Separators inside items are not
     * escaped.
     */
    public static String listToString(List<String> list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Returns the plain text, or "" when data cannot be decrypted with key.
     */
    public static String decrypt(String key, String data) {
        try {
            // The key bytes are also the IV, which DES/CBC needs to be 8 bytes long. Any other
            // UTF-8 length makes init fail, and "" is returned.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.e("MD5Util", "decrypt failed: " + e);
            return "";
        }
    }
}
