package com.talvifen.mPaaSDemo.launcher.opendoor.util;

/**
 * Byte helpers for the door platform's 3DES traffic (AlgorithmUsers).
 */
public class HexUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The string's own bytes, e.g. the 8-byte CBC IV "12345678"; it is not hex-decoded.
     */
    public static byte[] strToByte(String str) {
        return str.getBytes();
    }

    /**
     * Upper-case hex, two characters per byte.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Reads hex of either case; an odd trailing character is ignored.
     */
    public static byte[] fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
                    | Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return bytes;
    }
}
