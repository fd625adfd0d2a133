package com.norralin.acrelapplication.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to Base64 and back, as the remembered login names are stored (and passwords were,
 * before PasswordCipher).
 */
public class Base64Util {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Returns "" when the text is not Base64 (a name stored in plain text by the old login). */
    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
