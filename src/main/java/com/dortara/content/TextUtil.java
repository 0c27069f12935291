package com.dortara.content;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the ad config request body.
 */
public final class TextUtil {
    /**
     * The UTF-8 bytes of the text, each XOR the key, in Base64 without line breaks.
     */
    public static String encrypt(String text, int key) {
        // Only the low 8 bits of the key matter, since each result is cast back to a byte; "A"
        // with key 1 becomes "@", encoded as "QA==".
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
