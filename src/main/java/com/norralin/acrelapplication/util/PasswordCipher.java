/*
 * Turns a password into Base64 text of the GCM IV followed by the ciphertext and its tag, and
 * turns such text back into the password. Both directions get the AES key from key(), so whichever
 * runs first on a device creates the key in the Android Keystore and later calls reuse it. Any
 * failure in encrypt gives "", and any failure in decrypt falls back to reading the text as plain
 * Base64.
 */
package com.norralin.acrelapplication.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Remembered login passwords, encrypted with an AES/GCM key kept in the Android Keystore and stored
 * as Base64(iv + ciphertext).
 */
public class PasswordCipher {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "rememberedPassword";
    /**
     * decrypt takes this many leading bytes as the IV, so it has to equal the length of the IV
     * that encrypt writes in front.
     */
    private static final int IV_LENGTH = 12;

    private static SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance(KEY_STORE);
        // The Android Keystore has to be loaded before use; it takes no input stream, hence null.
        store.load(null);
        if (store.containsAlias(ALIAS)) {
            return (SecretKey) store.getKey(ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key may only be used with GCM and no padding, the same as the "AES/GCM/NoPadding"
        // cipher below. Randomized encryption stays on by default, so encrypt lets the cipher
        // choose the IV and reads it back rather than supplying one.
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** Returns "" (nothing remembered) where the device has no keystore key to encrypt with. */
    public static String encrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] iv = cipher.getIV();
            // doFinal appends the 128-bit tag. For example, an 8-byte password seals to 24 bytes,
            // giving 12 + 24 = 36 stored bytes and 48 Base64 characters.
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // copyOf pads with zeros up to the full length, and the arraycopy below fills that
            // tail with the sealed bytes.
            byte[] stored = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            // A null password also ends up here, because getBytes throws.
            return "";
        }
    }

    /** A value that does not decrypt is one remembered before encryption, in Base64 only. */
    public static String decrypt(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length has to match the one used to seal, which is the cipher's
            // default.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception | LinkageError e) {
            // Bad Base64, input shorter than the IV, a different key and a tag mismatch all come
            // here.
            return Base64Util.decode(stored);
        }
    }
}
