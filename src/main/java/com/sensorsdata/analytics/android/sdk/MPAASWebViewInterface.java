/*
 * Re-declares the three JS-callable methods of AppWebViewInterface with both the android.webkit
 * and the UC JavascriptInterface annotations, so either WebView can reach them; every override
 * only delegates to super.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * JS bridge exposed to both the system WebView and the UC WebView.
 */
public class MPAASWebViewInterface extends AppWebViewInterface {
    /**
     * Package-private; SensorsUtil.showUpWebView builds it with null properties and verification
     * off.
     */
    MPAASWebViewInterface(Context context, JSONObject properties, boolean enableVerify) {
        super(context, properties, enableVerify);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String sensorsdata_call_app() {
        return super.sensorsdata_call_app();
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sensorsdata_track(String event) {
        super.sensorsdata_track(event);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean sensorsdata_verify(String event) {
        return super.sensorsdata_verify(event);
    }
}
