/*
 * Encrypts text with AES in CBC mode under a fixed 16-byte key and IV and PKCS5 padding, and
 * returns the cipher text as one line of Base64.
 */
package com.norralin.acrelapplication;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV the server shares; the cipher text travels as Base64.
 */
public class AESCBCUtil {

    private static final String KEY = "substationkey016";
    private static final String IV = "substationiv0016";

    /**
     * The content is encoded as UTF-8 before encryption; a null content throws
     * NullPointerException. Any cipher failure is rethrown as the unchecked IllegalStateException,
     * so callers need no try block.
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
