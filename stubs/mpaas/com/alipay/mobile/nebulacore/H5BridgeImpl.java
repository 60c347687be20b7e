// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the JS bridge of a page.
package com.alipay.mobile.nebulacore;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page calls AlipayJSBridge.call(action, params, callback) (defined by BRIDGE_JS over the
 * JS interface JS_INTERFACE); native code may call {@link #call} the same way. Every result is kept
 * ({@link #getResults}) and every event sent to the page too ({@link #getWebEvents}: {name, param}).
 */
public class H5BridgeImpl implements H5Bridge {
    static final String JS_INTERFACE = "__nebulaBridge";
    static final String BRIDGE_JS = "(function(){if(window.AlipayJSBridge)return;var cbs={},n=0;"
            + "window.AlipayJSBridge={call:function(a,p,c){if(typeof p=='function'){c=p;p=null;}var id='';"
            + "if(c){id='cb'+(++n);cbs[id]=c;}" + JS_INTERFACE + ".call(a,JSON.stringify(p||{}),id);},"
            + "_invokeCallback:function(id,r){var c=cbs[id];delete cbs[id];if(c)c(r);}};"
            + "var e=document.createEvent('Events');e.initEvent('AlipayJSBridgeReady',false,false);"
            + "document.dispatchEvent(e);})();";
    private final H5PageImpl page;
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    private final List<JSONObject> webEvents = new CopyOnWriteArrayList<>();

    H5BridgeImpl(H5PageImpl page) {
        this.page = page;
    }

    /** A call from the page: action and params (JSON text); callback (may be null) gets each result. */
    public void call(String action, String paramsJson, H5CallBack callback) {
        JSONObject param = paramsJson == null || paramsJson.isEmpty() ? new JSONObject() : JSON.parseObject(paramsJson);
        H5Event event = new H5Event(action, param, page, page.getActivity());
        route(event, newContext(event, callback));
    }

    @Override
    public void sendToNative(H5Event event) {
        route(event, newContext(event, null));
    }

    private void route(H5Event event, H5BridgeContext context) {
        if (!page.dispatch(event, context)) {
            context.sendError(event, H5Event.Error.NOT_FOUND);
        }
    }

    @Override
    public void sendDataWarpToWeb(String name, JSONObject data, H5CallBack callBack) {
        JSONObject param = new JSONObject();
        param.put("data", data);
        sendToWeb(name, param, callBack);
    }

    /** Records the event, then fires it at the document; callBack gets {result} of that script. */
    @Override
    public void sendToWeb(String name, JSONObject param, final H5CallBack callBack) {
        JSONObject event = new JSONObject();
        event.put("name", name);
        event.put("param", param);
        webEvents.add(event);
        evaluate("(function(){var e=document.createEvent('Events');e.initEvent(" + JSON.toJSONString(name)
                + ",false,false);var p=" + json(param) + ";for(var k in p){e[k]=p[k];}"
                + "return document.dispatchEvent(e);})()", callBack == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                JSONObject result = new JSONObject();
                result.put("result", value);
                callBack.onCallBack(result);
            }
        });
    }

    /** All results sent back to callers of this page, oldest first. */
    public List<JSONObject> getResults() {
        return results;
    }

    public JSONObject getLastResult() {
        int n = results.size();
        return n == 0 ? null : results.get(n - 1);
    }

    /** All events sent to the page, oldest first, each {name, param}. */
    public List<JSONObject> getWebEvents() {
        return webEvents;
    }

    H5BridgeContext newContext(final H5Event event, final H5CallBack callback) {
        return new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                results.add(result);
                if (callback != null) {
                    callback.onCallBack(result);
                }
                return true;
            }

            @Override
            public boolean sendError(H5Event e, H5Event.Error error) {
                JSONObject result = new JSONObject();
                result.put("error", error.code());
                result.put("errorMessage", error.name());
                return sendBridgeResult(result);
            }
        };
    }

    private static String json(JSONObject o) {
        return (o == null ? "{}" : o.toJSONString()).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        final WebView view = page.getWebView().getView();
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, callback);
            }
        });
    }

    /** What the page's script reaches as JS_INTERFACE; calls run on the main thread. */
    class JsInterface {
        @JavascriptInterface
        public void call(final String action, final String params, final String callbackId) {
            page.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    H5BridgeImpl.this.call(action, params, callbackId == null || callbackId.isEmpty() ? null
                            : new H5CallBack() {
                        @Override
                        public void onCallBack(JSONObject result) {
                            evaluate("AlipayJSBridge._invokeCallback(" + JSON.toJSONString(callbackId) + ","
                                    + json(result) + ")", null);
                        }
                    });
                }
            });
        }
    }
}
