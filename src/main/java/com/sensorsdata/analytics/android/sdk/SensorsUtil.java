/*
 * Static facade over the Sensors Data SDK: initSensorsDataSDK configures and starts it, after
 * which the other methods reach it through SensorsDataAPI.sharedInstance() for login, logout,
 * tracking, flushing and profile updates. showUpWebView attaches a JS bridge to an mPaaS APWebView
 * so page events reach the same SDK. Only init, appInstall and getAnonymousId catch exceptions;
 * the rest let SDK errors propagate.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.alipay.mobile.nebula.webview.APWebView;
import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import org.json.JSONObject;

public class SensorsUtil {
    public static final boolean IS_SUPPORT_SENSOR = true;
    private static final String SA_SERVER_URL_DEBUG = "https://analytics-sink.example/sa?project=default&token=YOUR_SA_TOKEN";
    public static final String SA_SERVER_URL_RELEASE = "https://analytics-sink.example/sa?project=default&token=YOUR_SA_TOKEN";

    public static void initSensorsDataSDK(Context context) {
        try {
            // The server address comes from ServerHost.url applied to the release constant; JS
            // bridge support is switched on so web pages can feed events into this SDK.
            SAConfigOptions saConfigOptions = new SAConfigOptions(ServerHost.url(SA_SERVER_URL_RELEASE));
            saConfigOptions.setAutoTrackEventType(15).enableLog(true).enableJavaScriptBridge(true).enableTrackAppCrash();
            Log.e("initSensorsDataSDK", saConfigOptions.toString());
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void doLogin(String userId) {
        Log.i("SensorsUtil", "SensorsUtil doLogin : userId = " + userId);
        SensorsDataAPI.sharedInstance().login(userId);
    }

    public static void logout() {
        Log.i("SensorsUtil", "logout");
        SensorsDataAPI.sharedInstance().logout();
    }

    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    public static void appInstall() {
        try {
            JSONObject properties = new JSONObject();
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void uploadData() {
        SensorsDataAPI.sharedInstance().flush();
    }

    public static void setUserInfo(JSONObject property) {
        SensorsDataAPI.sharedInstance().profileSet(property);
    }

    public static void showUpWebView(APWebView webView) {
        // A null WebView is ignored; JavaScript is enabled first so the page can call the bridge.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            // Context comes from MockLauncherApplicationAgent, not from the WebView.
            MPAASWebViewInterface webViewInterface = new MPAASWebViewInterface(MockLauncherApplicationAgent.getContext(), null, false);
            webView.addJavascriptInterface(webViewInterface, "SensorsData_APP_JS_Bridge");
        }
    }

    public static String getAnonymousId() {
        // On any SDK exception the empty string is returned, so callers see an empty id rather
        // than an exception.
        String emptyId = "";
        try {
            return SensorsDataAPI.sharedInstance().getAnonymousId();
        } catch (Exception ex) {
            ex.printStackTrace();
            return emptyId;
        }
    }
}
