// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the page's web view, here an android.webkit.WebView.
package com.alipay.mobile.nebula.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class APWebView {
    private final WebView webView;

    public APWebView(WebView webView) {
        this.webView = webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /** The android.webkit.WebView behind it. */
    public WebView getView() {
        return webView;
    }
}
