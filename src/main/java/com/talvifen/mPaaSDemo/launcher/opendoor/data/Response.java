/*
 * Base class for server replies. parser reads the res and msg keys. Each parse helper returns the
 * typed value, or the given default when the object is null, lacks the key or holds a value that
 * cannot be read.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Response implements Serializable {

    public static final String TAG_RESULT = "res";
    public static final String TAG_MESSAGE = "msg";

    /**
     * Until parser finds res and msg, a reply reports state 101 and the timeout message, so a null
     * or empty JSON reads as a failure.
     */
    protected String mResponseState = "101";
    protected String mResponseMessage = "请求超时";

    protected Response() {
    }

    public String getMessage() {
        return mResponseMessage;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored res is not numeric.
     */
    public int getState() {
        return Integer.parseInt(mResponseState);
    }

    /**
     * Only the exact string 0 counts as success; a res of 00 or a missing key does not.
     */
    public boolean isSuccessful() {
        return mResponseState.equals("0");
    }

    protected double parseDouble(JSONObject jsonData, String key, double defValue) {
        if (jsonData != null && jsonData.has(key)) {
            try {
                return jsonData.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    protected int parseInt(JSONObject jsonData, String key, int defValue) {
        if (jsonData != null && jsonData.has(key)) {
            try {
                return jsonData.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    protected String parseString(JSONObject jsonData, String key, String defValue) {
        if (jsonData != null && jsonData.has(key)) {
            try {
                return jsonData.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    protected void parser(JSONObject jsonData) {
        // The current values are passed as defaults, so a missing key keeps the earlier state or
        // message.
        mResponseState = parseString(jsonData, TAG_RESULT, mResponseState);
        mResponseMessage = parseString(jsonData, TAG_MESSAGE, mResponseMessage);
    }

}
