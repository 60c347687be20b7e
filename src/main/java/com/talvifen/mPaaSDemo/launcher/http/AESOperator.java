package com.talvifen.mPaaSDemo.launcher.http;

import android.content.Context;
import android.util.Base64;

import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password kept on the device (preferences and the user table) so the login screen
 * can show a remembered password again. AES-128/CBC with a random key made on first use and kept
 * in the preferences of this install; the key never leaves the device. A cipher text is
 * Base64(IV + encrypted bytes).
 */
public class AESOperator {

    private static final String KEY_PREF = "aesOperatorKey";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static AESOperator instance;
    private final SecretKeySpec key;

    private AESOperator(Context context) {
        SPManager sp = SPManager.getInstance(context);
        String stored = sp.get(KEY_PREF, "");
        byte[] keyBytes;
        if (StringUtil.isStringNullOrEmpty(stored)) {
            keyBytes = new byte[16];
            new SecureRandom().nextBytes(keyBytes);
            sp.put(KEY_PREF, Base64.encodeToString(keyBytes, Base64.NO_WRAP));
        } else {
            keyBytes = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(keyBytes, "AES");
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator(MockLauncherApplicationAgent.getContext());
        }
        return instance;
    }

    /**
     * Returns "" for a null or empty input, and null if encryption fails.
     */
    public String encrypt(String plain) {
        if (StringUtil.isStringNullOrEmpty(plain)) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes("utf-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("AESOperator encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Returns "" rather than throwing when the input is empty or is not a cipher text of this key
     * (the stored password may also be the server's value).
     */
    public String decrypt(String cipherText) {
        if (StringUtil.isStringNullOrEmpty(cipherText)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            if (in.length <= 16 || (in.length - 16) % 16 != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
