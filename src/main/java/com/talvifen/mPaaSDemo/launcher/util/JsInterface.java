/*
 * Holds the APWebView passed at construction; nothing else is defined.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import com.alipay.mobile.nebula.webview.APWebView;

public class JsInterface {
    private APWebView webView;

    public JsInterface(APWebView webView) {
        this.webView = webView;
    }
}
