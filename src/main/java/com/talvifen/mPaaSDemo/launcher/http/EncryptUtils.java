package com.talvifen.mPaaSDemo.launcher.http;

import com.talvifen.library.util.StringUtil;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing.
 */
public class EncryptUtils {

    /**
     * The "sign" header: upper-case hex MD5 of the parameters sorted by name and joined as
     * name=value&..., empty values left out. For example {b:"2", a:"1", c:""} signs "a=1&b=2".
     */
    public static String encodeMD5Sign(String charset, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (StringUtil.isStringNullOrEmpty(entry.getValue())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
