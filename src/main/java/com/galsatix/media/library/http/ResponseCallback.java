/*
 * Result interface for HttpSender; exactly one of these methods runs per request.
 */
package com.galsatix.media.library.http;

import com.galsatix.media.library.presenter.JsHttpException;

import org.json.JSONObject;

/**
 * HttpSender 的结果回调，在主线程调用。
 */
public interface ResponseCallback {
    void onSuccess(JSONObject response);

    void onFailure(JsHttpException errorException);
}
