/*
 * Sends video-service requests as HTTP POSTs on OkHttp's asynchronous queue and returns the reply
 * as a parsed JSONObject through ResponseCallback. post serializes the whole request with Gson as
 * a JSON body. The two send overloads flatten its fields into a form body. All three run through
 * execute with the request's own URL and log tag. execute parses the reply on the network thread,
 * then posts either onSuccess or, through fail, onFailure to the main looper, so one callback runs
 * per call.
 */
package com.galsatix.media.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsatix.media.library.mvp.jvideo.request.RequestBase;
import com.galsatix.media.library.mvp.jvideo.request.RequestBaseTwo;
import com.galsatix.media.library.presenter.JsHttpException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okhttputils.OkHttpUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送视频服务请求（经 OkHttpUtils 的全局 OkHttpClient），结果回调在主线程。
 * post：请求对象整体作为 JSON 提交（p 包装的参数）；send：请求对象的各字段作为表单提交。
 */
public class HttpSender {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp worker finished
     * the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Context context, RequestBase request, ResponseCallback callback) {
        // Gson includes every non-transient field, including the inherited cno, in the JSON body.
        execute(request.getUrl(), request.getLogTag(), RequestBody.create(JSON_TYPE, new Gson().toJson(request)), callback);
    }

    public static void send(Context context, RequestBase request, ResponseCallback callback) {
        execute(request.getUrl(), request.getLogTag(), form(request), callback);
    }

    public static void send(Context context, RequestBaseTwo request, ResponseCallback callback) {
        execute(request.getUrl(), request.getLogTag(), form(request), callback);
    }

    /**
     * Only primitive fields become form pairs, so nested objects and arrays are dropped. Null
     * fields are absent from the tree under Gson's defaults. For example, cno "A1" and a boolean
     * field flag set to true give cno=A1&flag=true.
     */
    private static RequestBody form(Object request) {
        FormBody.Builder builder = new FormBody.Builder();
        JsonObject fields = new Gson().toJsonTree(request).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                builder.add(field.getKey(), field.getValue().getAsString());
            }
        }
        return builder.build();
    }

    private static void execute(String url, final String logTag, RequestBody body, final ResponseCallback callback) {
        Log.d("http", logTag + " ---> " + url);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("http", logTag + " 请求失败: " + e);
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check. A missing body becomes "", which
                    // the JSONObject constructor rejects, sending the call to onFailure.
                    String text = response.body() != null ? response.body().string() : "";
                    // Non-2xx statuses become an IOException so they share the failure path below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body that is not a JSON object throws here, so it reaches onFailure and
                    // never onSuccess.
                    final JSONObject json = new JSONObject(text);
                    Log.d("http", logTag + " <--- " + text);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } catch (Exception e) {
                    Log.e("http", logTag + " 请求失败: " + e);
                    fail(callback, e);
                } finally {
                    // Closed in finally, so the connection is released after success, an HTTP
                    // error or a parse failure alike.
                    response.close();
                }
            }
        });
    }

    /**
     * Wraps network, HTTP and parse errors in one exception type before switching to the main
     * thread.
     */
    private static void fail(final ResponseCallback callback, Exception e) {
        final JsHttpException exception = new JsHttpException(e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(exception);
            }
        });
    }
}
