// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): a page, its views and its plugins.
package com.alipay.mobile.nebulacore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.provider.H5ResProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.webview.APWebView;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5PageImpl implements H5Page {
    private static final String TAG = "H5Page";
    private final Activity activity;
    private final Bundle params;
    private final String url;
    private final MicroApplication application;
    private final H5Session session;
    private final H5TitleView titleView;
    private final APWebView webView;
    private final H5BridgeImpl bridge;
    private final Map<String, H5SimplePlugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, H5EventFilter> filters = new ConcurrentHashMap<>();

    H5PageImpl(Activity activity, Bundle params, String url) {
        this.activity = activity;
        this.params = params;
        this.url = url;
        this.application = new MicroApplication(params.getString(H5Param.APP_ID));
        final String sessionId = "session_" + params.getInt(H5ServiceImpl.EXTRA_SESSION);
        this.session = new H5Session() {
            @Override
            public String getId() {
                return sessionId;
            }
        };
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        H5ViewProvider viewProvider = (H5ViewProvider) H5Utils.getProvider(H5ViewProvider.class.getName());
        titleView = viewProvider == null ? null : viewProvider.createTitleView(activity);
        if (titleView != null) {
            View bar = titleView.getContentView();
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!params.getBoolean(H5Param.SHOW_TITLEBAR, true)) {
                bar.setVisibility(View.GONE);
            }
            if (params.getString(H5Param.DEFAULT_TITLE) != null) {
                titleView.setTitle(params.getString(H5Param.DEFAULT_TITLE));
            }
            titleView.setH5Page(this);
        }
        WebView view = new WebView(activity);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // the pages of an unpacked offline app are files
        settings.setAllowFileAccess(true);
        H5UaProvider uaProvider = (H5UaProvider) H5Utils.getProvider(H5UaProvider.class.getName());
        if (uaProvider != null) {
            settings.setUserAgentString(uaProvider.getUa(settings.getUserAgentString()));
        }
        webView = new APWebView(view);
        bridge = new H5BridgeImpl(this);
        view.addJavascriptInterface(bridge.new JsInterface(), H5BridgeImpl.JS_INTERFACE);
        view.setWebViewClient(new Client());
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView v, String title) {
                if (titleView != null && params.getString(H5Param.DEFAULT_TITLE) == null) {
                    titleView.setTitle(title);
                }
            }
        });
    }

    void load() {
        if (url != null) {
            webView.getView().loadUrl(url);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public MicroApplication getApplication() {
        return application;
    }

    H5Session getSession() {
        return session;
    }

    @Override
    public H5TitleView getH5TitleBar() {
        return titleView;
    }

    @Override
    public APWebView getWebView() {
        return webView;
    }

    @Override
    public H5BridgeImpl getBridge() {
        return bridge;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public void sendEvent(String name, JSONObject param) {
        H5Event event = new H5Event(name, param, this, activity);
        if (dispatch(event, bridge.newContext(event, null))) {
            return;
        }
        if ("h5ToolbarBack".equals(name)) {
            back();
        } else if ("h5ToolbarClose".equals(name)) {
            activity.finish();
        } else {
            bridge.sendToWeb(name, param, null);
        }
    }

    /** Back key and title-bar back: the WebView's history first ("back"), else the page closes. */
    void back() {
        WebView view = webView.getView();
        if (!"pop".equals(params.getString(H5Param.BACK_BEHAVIOR)) && view.canGoBack()) {
            view.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * Hands the event to the plugins registered for its action (each created once for this page,
     * taking only the actions its onPrepare put in the filter): interceptEvent on each, then
     * handleEvent; then the container's own action postNotification. False when no one took it.
     */
    boolean dispatch(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<String, List<String>> e : H5ServiceImpl.plugins().entrySet()) {
                if (!e.getValue().contains(action)) {
                    continue;
                }
                H5SimplePlugin plugin = plugin(e.getKey());
                if (plugin == null || !filters.get(e.getKey()).contains(action)) {
                    continue;
                }
                if (pass == 0 ? plugin.interceptEvent(event, context) : plugin.handleEvent(event, context)) {
                    return true;
                }
            }
        }
        if ("postNotification".equals(action)) {
            postNotification(event.getParam(), context);
            return true;
        }
        return titleBarAction(action, event.getParam());
    }

    /**
     * The container's own title-bar actions on the page's title view: setTitle {title, subtitle},
     * setOptionMenu (its params as they come), showOptionMenu, hideOptionMenu. No answer is sent.
     */
    private boolean titleBarAction(String action, JSONObject param) {
        if (titleView == null) {
            return false;
        }
        if ("setTitle".equals(action)) {
            if (param.containsKey("title")) {
                titleView.setTitle(H5Utils.getString(param, "title"));
            }
            if (param.containsKey("subtitle")) {
                titleView.setSubTitle(H5Utils.getString(param, "subtitle"));
            }
        } else if ("setOptionMenu".equals(action)) {
            titleView.setOptionMenu(param);
        } else if ("showOptionMenu".equals(action) || "hideOptionMenu".equals(action)) {
            titleView.showOptionMenu("showOptionMenu".equals(action));
        } else {
            return false;
        }
        return true;
    }

    private synchronized H5SimplePlugin plugin(String className) {
        H5SimplePlugin plugin = plugins.get(className);
        if (plugin == null) {
            try {
                plugin = (H5SimplePlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + className, e);
                return null;
            }
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            filters.put(className, filter);
            plugins.put(className, plugin);
        }
        return plugin;
    }

    /** {name, data}: the local broadcast NEBULANOTIFY_<name>, with data's fields as string extras. */
    private void postNotification(JSONObject param, H5BridgeContext context) {
        String name = H5Utils.getString(param, "name");
        if (name.isEmpty()) {
            context.sendError(null, H5Event.Error.INVALID_PARAM);
            return;
        }
        Intent intent = new Intent("NEBULANOTIFY_" + name);
        JSONObject data = param.getJSONObject("data");
        if (data != null) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        JSONObject result = new JSONObject();
        result.put("success", true);
        context.sendBridgeResult(result);
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            JSONObject param = new JSONObject();
            param.put("url", request.getUrl().toString());
            H5Event event = new H5Event("h5PageShouldLoadUrl", param, H5PageImpl.this, activity);
            return dispatch(event, bridge.newContext(event, null));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            H5ResProvider provider = (H5ResProvider) H5Utils.getProvider(H5ResProvider.class.getName());
            String u = request.getUrl().toString();
            if (provider == null || !provider.contains(u)) {
                return null;
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(u));
            mime = mime == null ? "application/octet-stream" : mime;
            InputStream in = provider.getResource(u);
            return in != null ? new WebResourceResponse(mime, null, in)
                    : new WebResourceResponse(mime, null, 404, "Not Found", null, null);
        }

        @Override
        public void onPageStarted(WebView view, String u, Bitmap favicon) {
            view.evaluateJavascript(H5BridgeImpl.BRIDGE_JS, null);
        }

        @Override
        public void onPageFinished(WebView view, String u) {
            view.evaluateJavascript(H5BridgeImpl.BRIDGE_JS, null);
        }
    }
}
