// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the provider registry and the JSON getters.
package com.alipay.mobile.nebula.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class H5Utils {
    private static final Map<String, Object> PROVIDERS = new ConcurrentHashMap<>();

    private H5Utils() {
    }

    /** Registers the provider under its interface name; null removes it. */
    public static void setProvider(String name, Object provider) {
        if (provider == null) {
            PROVIDERS.remove(name);
        } else {
            PROVIDERS.put(name, provider);
        }
    }

    public static Object getProvider(String name) {
        return PROVIDERS.get(name);
    }

    /** The string at key, or "" when the object is null or the value is missing or not a string. */
    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.get(key);
        return value instanceof String ? (String) value : "";
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        Object value = json == null ? null : json.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = json == null ? null : json.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = json == null ? null : json.get(key);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
