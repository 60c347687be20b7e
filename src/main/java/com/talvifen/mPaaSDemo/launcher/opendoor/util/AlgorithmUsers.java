/*
 * Protects text with triple DES in CBC mode with PKCS7 padding, and also gives an uppercase hex
 * MD5 digest. Encryption turns UTF-8 text into cipher bytes, hex-encodes them and then
 * Base64-encodes that hex text. Decryption undoes the same layers in reverse order, so both sides
 * must share the key, the IV and this layering.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.util;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * define all the algorithms for User
 *
 */
public class AlgorithmUsers {
    /**
     * Its UTF-8 bytes are used directly as the DESede key, so its byte length must be one the
     * cipher provider accepts.
     */
    private String keyStr = "REPLACE_WITH_24_BYTE_KEY";
    /**
     * Turned into the IV by HexUtils.strToByte, and CBC with a 64-bit block cipher needs that
     * array to be 8 bytes.
     */
    private String desStr = "12345678";
    private String algorithm = "DESede/CBC/PKCS7Padding";


    public byte[] des3DecodeDes(String pswStr) throws Exception{
            // First layer removed: the Base64 input decodes to hex text, which is hex-decoded into
            // cipher bytes further down.
            pswStr = new String(Base64.decode(pswStr, 0), "utf-8");
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes("utf-8"), algorithm);
            IvParameterSpec iv = new IvParameterSpec(HexUtils.strToByte(desStr));

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] orignDATA = HexUtils.fromHexString(pswStr);
            byte[] finalDATA = cipher.doFinal(orignDATA);
            return finalDATA;
    }

    public String encryptDES(String message) throws Exception{
            IvParameterSpec iv = new IvParameterSpec(HexUtils.strToByte(desStr));
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes("utf-8"), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);

            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypt = cipher.doFinal(message.getBytes("utf-8"));
            encrypt = HexUtils.toHexString(encrypt).getBytes("utf-8");

            String encode = new String(Base64.encode(encrypt, 0), "utf-8");
            return encode;
    }

    public String md5Encode(String src) {
        StringBuffer result = new StringBuffer(32);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes("utf-8"));
            byte[] md5Bytes = md5.digest();
            for (int i = 0; i < md5Bytes.length; i++){
            	// Masking with 0xff and OR-ing 0x100 always gives three hex digits, and
            	// substring(1,3) keeps the last two, so byte 0x0A becomes "10A" and then "0A",
            	// which keeps the leading zero.
            	result.append(Integer.toHexString(md5Bytes[i] & 0xff | 0x100).toUpperCase().substring(1,3));
            }
        }catch (Exception e) {
        	Log.e("Can not encode the string \'"+src+"\' to MD5!", e.toString());
            // On any failure the result is null, not an empty string, so callers must check for
            // null.
            return null;
        }
        return result.toString();
    }

}
