/*
 * Singleton client for a door HTTP API. Each request method builds a small JSON body and sends it
 * through the shared HttpHandler to URL_HOST plus an endpoint path, run through ServerHost.url. It
 * returns the reply JSON, or null when the body cannot be built. Create replaces the static OSC
 * key on every call, and updateHid fills the static HID with a Base64 id taken from the phone's
 * device id or a MAC address.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import android.util.Base64;
import com.galsatix.media.library.server.ServerHost;
import com.talvifen.mPaaSDemo.launcher.opendoor.util.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class YKOneInterface {
    /**
     * Every endpoint path is appended to this base. It is public and mutable, so changing it
     * redirects all later requests.
     */
    public static String URL_HOST = "http://doorapi.example:8080/door/";

    public static final String URL_LOGIN = "user/login.do"; // 登录
    public static final String URL_LOGOUT = "user/logout.do"; // 注销
    public static final String URL_LOGIN2 = "user/login2.do";
    public static final String URL_LADR_LIST = "user/ladder/ladrlist.do"; // 获取设备列表


    private final HttpHandler mRequestHandler;
    private static YKOneInterface mInstance = null;
    private Context mContext;
    public static String OSC;
    public static String HID = null;

    private YKOneInterface(Context context) {
        mContext = null;
        mRequestHandler = HttpHandler.getHttpHandler();
        mContext = context;

    }

    /**
     * Only the first call's context is kept. Later calls return that same instance but still
     * replace OSC with the new key.
     */
    public static YKOneInterface Create(final Context context, final String oscKey) {
        if (mInstance == null) {
            mInstance = new YKOneInterface(context);
        }
        OSC = oscKey;
        return mInstance;
    }

    /**
     * Returns false as soon as it finds a character above 128; an empty string passes as ASCII.
     */
    private boolean isAnsiString(String src) {
        for (int i = 0; i < src.length(); i++) {
            if (src.charAt(i) > 128) {
                return false;
            }
        }
        return true;
    }

    /**
     * This runs only while HID is null, so the id is computed once per process. Without
     * READ_PHONE_STATE it returns early and HID stays null.
     */
    private void updateHid() {
        if (HID == null) {
            // 获取HID
            TelephonyManager device = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            boolean phoneStatePermission = true;// 是否有读取手机状态的权限
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                phoneStatePermission = false;// 没有读取手机状态的权限
            }
            if (!phoneStatePermission) {
                return;
            }
            String uniqueCode = device.getDeviceId();
            Log.d("deviceID", "deviceID: " + uniqueCode);
            // Other sources are tried when the device id is missing or contains characters above
            // 128.
            if (uniqueCode == null || !isAnsiString(uniqueCode)) {
                Process process;
                BufferedReader bufferedReader = null;
                try {
                    process = Runtime.getRuntime().exec("busybox ifconfig"); // 执行linux命令 ifconfig
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        int iCount;
                        System.out.printf(line + "\n");
                        // 显示信息中包含有mac地址信息的行
                        if ((iCount = line.lastIndexOf("HWaddr")) == -1) {
                            continue;
                        }
                        iCount++;
                        uniqueCode = line.substring(iCount + 6).trim();
                        break;
                    }

                    // The WiFi MAC is read only when uniqueCode is still null, which means the
                    // device id was null and no ifconfig line had the marker. A non-ASCII device
                    // id with no match is kept as it is.
                    if (uniqueCode == null) {
                        // 取WiFi的MAC地址
                        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                        uniqueCode = wifiinfo.getMacAddress();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A fixed default string is used when every source failed, so uniqueCode is
                // non-null whenever the encoding below is reached.
                if (uniqueCode == null) {
                    uniqueCode = "00:A8:59:C5:2A:2C";
                }
            }
            // 2: 不换行的Base64编码
            HID = new String(Base64.encode(uniqueCode.getBytes(), 2));
        }
    }

    /**
     * Sends the login fields as JSON. It returns null only when building the body throws
     * JSONException; otherwise it returns whatever sentRequest returns.
     */
    public JSONObject login(String userName, String password, String brand, String model, String version) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", userName);
            jsonObject.put("pwd", password);
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("version", version);
            return mRequestHandler.sentRequest(jsonObject.toString(), ServerHost.url(URL_HOST + URL_LOGIN));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as login, but with only the phone number, sent under the key user.
     */
    public JSONObject login2(String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", phone);
            return mRequestHandler.sentRequest(jsonObject.toString(), ServerHost.url(URL_HOST + URL_LOGIN2));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The caller's value is sent under the key uid; queryLadderList below sends it the same way to
     * the device list endpoint.
     */
    public JSONObject logout(String oak) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", oak);
            return mRequestHandler.sentRequest(jsonObject.toString(), ServerHost.url(URL_HOST + URL_LOGOUT));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject queryLadderList(String oak) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", oak);
            return mRequestHandler.sentRequest(jsonObject.toString(), ServerHost.url(URL_HOST + URL_LADR_LIST));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
