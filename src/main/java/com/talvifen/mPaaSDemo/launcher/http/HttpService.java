/*
 * Wraps the launcher's HTTP work: it builds OkHttp clients and Retrofit instances aimed at
 * SERVER_ADDRESS, runs Retrofit calls through RxJava and reports results to an HttpListener, and
 * downloads files to disk with progress. Each request sent through the two OkHttp clients built
 * here passes through initBuilder, which rewrites the URL via ServerHost and adds the stored token
 * and an analytics id. executeHttp runs a call on an io thread by default and checks the token
 * with checkTokenIsValid. It turns failures into a JSON error string and successes into a String
 * or a Gson-parsed object, and delivers them on the main thread through a BaseSubscriber. A token
 * problem puts up the logout dialog from showTokenInvalidAlert, and callers reach all of this
 * through the lazily created instance from getInstance.
 */
package com.talvifen.mPaaSDemo.launcher.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galsatix.media.library.server.ServerHost;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.ImageUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.http.service.BaseSubscriber;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpService {

    /**
     * Base URL shared by all three Retrofit builders; the interceptors may still rewrite the final
     * address through ServerHost.
     */
    public static final String SERVER_ADDRESS = "https://service.example/community/";
    /**
     * Value emitted by downloadFile when the file was written; a failed download emits null
     * instead.
     */
    public static final String RESULT_CODE_SUCCESS = "200";

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static HttpService mHttpService;
    /**
     * Form-style client shared by rxRetrofit and rxGsonRetrofit; resetHttp clears it so the next
     * getHttpClient call builds a new one.
     */
    private OkHttpClient client;
    private Retrofit rxRetrofit;
    private Retrofit rxGsonRetrofit;
    /**
     * Only this Retrofit uses the JSON client from getHttpJsonClient; the other two share the form
     * client.
     */
    private Retrofit rxGsonJsonRetrofit;

    /**
     * The returned map holds a single "sign" entry computed by EncryptUtils.encodeMD5Sign over
     * headerMap with utf-8; the entries of headerMap themselves are not copied into it.
     */
    public static Map<String, String> generateHeaders(Map<String, String> headerMap) {
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", EncryptUtils.encodeMD5Sign("utf-8", headerMap));
        return headers;
    }

    /**
     * Wraps each value as a multipart/form-data part under the same key, so {"name": null} becomes
     * a part whose body is the empty string rather than failing; an empty map gives an empty map.
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, String> paramsMap) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), paramsMap.get(key) == null ? "" : paramsMap.get(key));
            requestBodyMap.put(key, requestBody);
        }
        return requestBodyMap;
    }

    /**
     * Built once and reused until resetHttp; every request gets the 60 second connect, read and
     * write timeouts and the headers from initBuilder.
     */
    private OkHttpClient getHttpClient() {
        if (client == null) {
            final Context context = MockLauncherApplicationAgent.getContext();
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original;
                            Request request;

                            original = chain.request();
                            Request.Builder requestBuilder = initBuilder(context, original.newBuilder());
                            // addHeader appends, so this Content-Type is sent in addition to any
                            // the Retrofit call set itself.
                            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                            request = requestBuilder.build();

                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * Unlike getHttpClient this builds a fresh client on each call; getJsonRxGsonRetrofit calls it
     * only once and keeps the Retrofit that holds it.
     */
    private OkHttpClient getHttpJsonClient() {
        final Context context = MockLauncherApplicationAgent.getContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        SPManager.getInstance(context).get("token", "");
                        Request original;
                        Request request;

                        original = chain.request();
                        Request.Builder requestBuilder = initBuilder(context, original.newBuilder());
                        // The JSON client declares JSON for both the request body and the expected
                        // answer, where the form client sends x-www-form-urlencoded.
                        requestBuilder.addHeader("Content-Type", "application/json");
                        requestBuilder.addHeader("Accept", "application/json");
                        request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                })
                .build();
        return client;
    }

    /**
     * Lazy creation with no locking; the first caller creates the shared instance.
     */
    public static HttpService getInstance() {
        if (mHttpService == null) {
            mHttpService = new HttpService();
        }
        return mHttpService;
    }

    /**
     * Shared by both interceptors, so form and JSON requests carry the same URL rewrite and the
     * same token and analytics headers.
     */
    private Request.Builder initBuilder(Context context, Request.Builder requestBuilder) {
        // The token is read from SPManager on every request, so a token stored after login is sent
        // without rebuilding the client.
        // The server setting points every address at this machine when it is set.
        requestBuilder.url(ServerHost.url(requestBuilder.build().url().toString()));
        requestBuilder.addHeader("token", SPManager.getInstance(context).get("token", ""))
                .addHeader("sensorsAnonymousId", SensorsUtil.getAnonymousId());
        return requestBuilder;
    }

    /**
     * Streams body to filePath in 4 KB chunks, replacing any existing file, and returns false on
     * any IOException, including one thrown while closing the streams.
     */
    private boolean writeResponseBodyToDisk(Context context, ResponseBody body, String filePath, HttpLoadListener loadListener) {
        try {
            InputStream is = null;
            OutputStream os = null;
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                    file = new File(filePath);
                }
                byte[] fileReader = new byte[1024 * 4];

                // contentLength is -1 when the server sent no length; the fileSize > 0 test then
                // skips progress reports instead of dividing by zero or a negative size.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                is = body.byteStream();
                os = new FileOutputStream(file);

                while (true) {
                    int read = is.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    os.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    if (loadListener != null && fileSize > 0) {
                        // Percent with two decimals: 1500 of 4000 bytes gives 10000 * 1500 / 4000
                        // = 3750 in integer math, then 3750 / 100f = 37.5.
                        loadListener.onLoad(((int) (10000L * fileSizeDownloaded / fileSize)) / (float) 100);
                    }

                    Log.d("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                // Flushed before returning true so buffered bytes reach the file before the caller
                // is told it succeeded.
                os.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false for a missing response, for HTTP 401, or for a body whose JSON has a non-empty
     * token_code, and the last two also call showTokenInvalidAlert; otherwise returns true.
     */
    public boolean checkTokenIsValid(retrofit2.Response<ResponseBody> response, String resultBody) {
        if (response == null) {
            return false;
        }

        if (response.code() == 401) {
            showTokenInvalidAlert();
            return false;
        }

        try {
            // The contains check avoids parsing most bodies; {"token_code":"x"} gives false,
            // {"token_code":""} gives true, and a body that fails to parse as a JSON object is
            // ignored and gives true.
            if (!StringUtil.isStringNullOrEmpty(resultBody) && resultBody.contains("token_code")) {
                JSONObject json = new JSONObject(resultBody);
                String token_code = json.optString("token_code");
                if (!StringUtil.isStringNullOrEmpty(token_code)) {
                    showTokenInvalidAlert();
                    return false;
                }
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Downloads with the Apache HTTP client rather than the OkHttp clients above, so initBuilder's
     * URL rewrite and headers are not applied; ClientTokenUtil adds the token instead.
     */
    public void downloadFile(final Context context, final HttpListener<String> l, final HttpLoadListener loadListener, final String fileUrl, final String filePath) {
        BaseSubscriber<String> subscriber = new BaseSubscriber<String>(context) {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                super.onError(errorCode);
                if (l != null) {
                    l.onError(errorCode);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (l != null) {
                    l.onStart();
                }
            }

            @Override
            public void onLoadData(String data) {
                super.onLoadData(data);
                if (l != null) {
                    l.onSuccess(data);
                }
            }

            @Override
            public void onNext(String t) {
                super.onNext(t);
            }
        };
        // Downloads run without the progress dialog; progress is reported only through
        // loadListener.
        subscriber.setIsProgressDialogVisible(false);

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                DefaultHttpClient httpClient = null;
                try {
                    boolean judge = false;
                    BasicHttpParams httpParams = new BasicHttpParams();
                    // Two-minute connection and socket timeouts, twice those of the OkHttp
                    // clients.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    httpClient = new DefaultHttpClient(httpParams);

                    HttpGet httpGet = new HttpGet(new URI(fileUrl));

                    ClientTokenUtil.AddTokenToHeader(httpGet);

                    // Get the response
                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    boolean isTokenInValid = ClientTokenUtil.checkTokenIsValid(httpResponse);
                    // Writing starts only when ClientTokenUtil.checkTokenIsValid returns true and
                    // the status is exactly 200; any other answer leaves judge false and null is
                    // emitted.
                    if (isTokenInValid && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        RandomAccessFile saveFile;
                        InputStream inputStream;
                        byte[] buffer = new byte[4096];
                        int readBytes = 0;
                        long fileTotalSize;
                        long fileHasDownloadSize = 0;

                        // The old file is removed first because RandomAccessFile in "rw" mode
                        // writes over an existing file from offset zero and would leave its old
                        // tail past the new length.
                        FileUtil.deleteFile(filePath);

                        saveFile = new RandomAccessFile(filePath, "rw");
                        try {
                            HttpEntity httpEntity = httpResponse.getEntity();

                            inputStream = httpEntity.getContent();
                            try {
                                fileTotalSize = httpEntity.getContentLength();
                                while ((readBytes = inputStream.read(buffer)) > 0) {
                                    saveFile.write(buffer, 0, readBytes);
                                    fileHasDownloadSize += readBytes;
                                    if (loadListener != null && fileTotalSize > 0) {
                                        // For 1500 of 4000 bytes this is 150000f / 4000 = 37.5,
                                        // passed through StringUtil.formatPoint2 and parsed back
                                        // to a float before onLoad; onLoad runs on the io thread.
                                        String fileSizePercent = StringUtil.formatPoint2(String.valueOf((float) (100L * fileHasDownloadSize) / fileTotalSize));
                                        loadListener.onLoad(StringUtil.parseFloat(fileSizePercent));
                                    }
                                }
                            } finally {
                                inputStream.close();
                            }
                        } finally {
                            saveFile.close();
                        }

                        judge = true;
                    }

                    // A failed status still completes normally with a null value; onError is
                    // reached only through an exception.
                    if (judge) {
                        subscriber.onNext(RESULT_CODE_SUCCESS);
                    } else {
                        subscriber.onNext(null);
                    }

                    if (l != null) {
                        // Runs on the io thread, after onNext has been queued for the main thread.
                        l.onDoInBackground("");
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    // The connection manager is shut down on every path, including after an
                    // exception, so no connections stay open.
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * A fileUrl without an http or https scheme is taken as Base64 image data and saved on the
     * caller's thread, so the listener is called back synchronously; anything else goes to
     * downloadFile.
     */
    public void downloadFileContainsBase64(Context context, HttpListener<String> l, HttpLoadListener loadListener, String fileUrl, final String filePath) {
        if (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")) {
            boolean saved = false;
            try {
                ImageUtil.saveBase64Bitmap(context, filePath, fileUrl);
                saved = true;
                // The save is judged by whether the file exists afterwards, and failure is
                // reported as onError(null).
                if (FileUtil.fileExist(filePath)) {
                    if (l != null) {
                        l.onSuccess(filePath);
                    }
                } else {
                    if (l != null) {
                        l.onError(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failed save is reported; an exception from the listener itself must not
                // lead to a second callback.
                if (!saved && l != null) {
                    l.onError(null);
                }
            }
        } else {
            downloadFile(context, l, loadListener, fileUrl, filePath);
        }
    }

    /**
     * Same as the full overload with no params, isJsonRequest true, so the progress dialog is
     * shown, and run asynchronously.
     */
    public <T> void executeHttp(Context context, Call<ResponseBody> call, HttpListener<T> l, final Class<T> classT) {
        executeHttp(context, call, new HashMap<String, String>(), l, classT, true);
    }

    /**
     * Gson-converting Retrofit on the JSON client, for services that send and expect JSON bodies.
     */
    public Retrofit getJsonRxGsonRetrofit() {
        if (rxGsonJsonRetrofit == null) {
            rxGsonJsonRetrofit = new Retrofit.Builder()
                    .baseUrl(SERVER_ADDRESS)
                    .client(getHttpJsonClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }

        return rxGsonJsonRetrofit;
    }

    /**
     * Gson-converting Retrofit on the shared form client.
     */
    public Retrofit getRxGsonRetrofit() {
        if (rxGsonRetrofit == null) {
            rxGsonRetrofit = new Retrofit.Builder()
                    .baseUrl(SERVER_ADDRESS)
                    .client(getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }

        return rxGsonRetrofit;
    }

    /**
     * Has no converter factory or RxJava call adapter, so its service methods work with OkHttp's
     * ResponseBody and Retrofit's Call rather than Gson types or Observables.
     */
    public Retrofit getRxRetrofit() {
        if (rxRetrofit == null) {
            rxRetrofit = new Retrofit.Builder()
                    .baseUrl(SERVER_ADDRESS)
                    .client(getHttpClient())
                    .build();
        }

        return rxRetrofit;
    }

    /**
     * Only the next getHttpClient call sees this; Retrofit instances already built keep the client
     * they were given.
     */
    public void resetHttp() {
        client = null;
    }

    /**
     * Returns false without showing anything when the stored tokenValidDialog flag is true or the
     * user has logged out (the log-out's own push unbind answers 401 with an expired token). It
     * returns true when a new dialog is put up. It is called from executeHttp's io thread, where
     * no dialog can be built, so the dialog is built and shown on the main thread, on the top
     * screen.
     */
    public boolean showTokenInvalidAlert() {
        if (SPManager.getInstance(LauncherApplicationAgent.getInstance().getBaseContext()).get(
                "tokenValidDialog", false)
                || SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("isLoginOffline", false)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
        // The flag is read again when the runnable runs, since it may have changed between the
        // post and now.
        if (SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("tokenValidDialog", false)) {
            return;
        }
        // CommonAlertDialog needs a screen; with none open there is nothing to show it on.
        Context context = ApplicationUtil.getInstance().getTopActivity();
        if (context == null) {
            return;
        }
        CommonAlertDialog dialog = ViewUtil.getCommonAlertDialog(context,
                context.getString(R.string.ebei_tips),
                context.getString(R.string.login_token_invalid_remind),
                new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View view, CommonAlertDialog dialog) {
                        ViewUtil.dismissDialog(dialog);
                        Activity topActivity = ApplicationUtil.getInstance().getTopActivity();
                        // Dismissing alone is not enough; the dialog stored under
                        // "tokenValidDialog" for the top screen is also removed before logging
                        // out.
                        ApplicationUtil.getInstance().removeDialog(topActivity, "tokenValidDialog");
                        PublicUtil.doLogout(topActivity);
                    }
                }, null, "", "");
        // With the cancel button hidden the only way out is the confirm button, which always logs
        // the user out.
        dialog.setCancelButtonVisible(false);

        ApplicationUtil.getInstance().setDialog(context, "tokenValidDialog", dialog);
        ViewUtil.showAlertDialog(dialog);
            }
        });
        // True means only that the runnable was posted; it may still return without showing a
        // dialog when the flag is set or no screen is open.
        return true;
    }

    /**
     * Forwards with an empty params map and asynchronous execution; isJsonRequest only decides
     * whether the progress dialog shows.
     */
    public <T> void executeHttp(Context context, Call<ResponseBody> call, HttpListener<T> l, final Class<T> classT, boolean isJsonRequest) {
        executeHttp(context, call, new HashMap<String, String>(), l, classT, isJsonRequest);
    }

    /**
     * Forwards to the overload above with isJsonRequest set to true.
     */
    public <T> void executeHttp(Context context, Call<ResponseBody> call, Map<String, String> params, HttpListener<T> l, final Class<T> classT) {
        executeHttp(context, call, l, classT, true);
    }

    /**
     * Forwards with isRunAsyn true, so the call runs on an io thread and results arrive on the
     * main thread.
     */
    public <T> void executeHttp(Context context, Call<ResponseBody> call, Map<String, String> params, HttpListener<T> l, final Class<T> classT, boolean isJsonRequest) {
        executeHttp(context, call, params, l, classT, isJsonRequest, true);
    }

    /**
     * Executes call synchronously inside the Observable and maps the response to onNext plus
     * onCompleted, or to a single onError carrying either the exception or a JSON error string.
     */
    public <T> void executeHttp(Context context, final Call<ResponseBody> call, Map<String, String> params, final HttpListener<T> l, final Class<T> classT, boolean isJsonRequest,
                                boolean isRunAsyn) {
        BaseSubscriber<T> subscriber = new BaseSubscriber<T>(context) {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                super.onError(errorCode);
                if (l != null) {
                    l.onError(errorCode);
                }
            }

            @Override
            public void onLoadData(T data) {
                super.onLoadData(data);
                if (l != null) {
                    l.onSuccess(data);
                }
            }

            @Override
            public void onNext(T t) {
                super.onNext(t);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (l != null) {
                    l.onStart();
                }
            }
        };
        // The progress dialog follows isJsonRequest, so form requests made through the overloads
        // that pass false run without it.
        subscriber.setIsProgressDialogVisible(isJsonRequest);

        Observable<T> observable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    retrofit2.Response<ResponseBody> response;
                    String resultBody = "";
                    String errorResult = "";

                    response = call.execute();
                    String jsonUrl = call.request().url().toString();
                    Log.d("json url = " + jsonUrl);

                    if (response.body() != null) {
                        // string() reads the body to its end, which it can do only once; the text
                        // is kept in resultBody for both the token check and parsing.
                        resultBody = ((ResponseBody) response.body()).string();
                    }
                    boolean isTokenInValid = checkTokenIsValid(response, resultBody);

                    // checkTokenIsValid returns true when nothing is wrong, so this branch is
                    // taken on a token problem or any non-2xx status.
                    if (!isTokenInValid || !response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            errorResult = response.errorBody().string();
                        }
                        // A non-2xx answer with an empty error body skips this block, so the
                        // RuntimeException carries the empty string.
                        if (!StringUtil.isStringNullOrEmpty(errorResult) || !isTokenInValid) {
                            try {
                                JSONObject errorObj = new JSONObject();
                                if (!isTokenInValid) {
                                    // A token problem is reported as {"ErrorCode":"-100"} with no
                                    // message, whatever the HTTP status.
                                    errorObj.put("ErrorCode", String.valueOf(-100));
                                } else {
                                    errorObj.put("ErrorCode", response.code());
                                    errorObj.put("ErrorMsg", response.message());
                                    if (!StringUtil.isStringNullOrEmpty(errorResult)
                                            && errorResult.contains("error")) {
                                        try {
                                            BaseModel errorModel = new Gson().fromJson(errorResult, BaseModel.class);
                                            if (errorModel != null
                                                    && !StringUtil.isStringNullOrEmpty(errorModel.getError_description())) {
                                                // For a 400 with
                                                // {"error":"invalid_grant","error_description":"Bad
                                                // credentials"} the result is
                                                // {"ErrorCode":400,"ErrorMsg":"Bad credentials"};
                                                // without a description ErrorMsg keeps the HTTP
                                                // reason phrase.
                                                errorObj.put("ErrorMsg", errorModel.getError_description());
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                errorResult = errorObj.toString();
                            } catch (Exception e) {

                            }
                        }
                        Log.d("json result = " + errorResult);
                        subscriber.onError(new RuntimeException(errorResult));
                        // Returning here skips onCompleted and onDoInBackground, so on failure the
                        // listener sees only onError.
                        return;
                    }

                    Log.d("json result = " + resultBody);
                    T result = null;
                    // Comparing class names lets String targets get the raw text without Gson; any
                    // other class is parsed, and an empty body makes Gson return null.
                    if (String.class.getName().equals(classT.getName())) {
                        result = (T) resultBody;
                        subscriber.onNext(result);
                    } else {
                        result = new Gson().fromJson(resultBody, classT);
                        subscriber.onNext(result);
                    }

                    if (l != null) {
                        // Runs on the worker thread with the same result that was given to onNext,
                        // so it can do heavy work before the main thread receives the value.
                        l.onDoInBackground(result);
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network failures and Gson syntax errors end up here and reach the listener
                    // through BaseSubscriber's onError.
                    subscriber.onError(e);
                }
            }
        });

        // With isRunAsyn false the whole exchange, network call included, runs on the caller's
        // thread, and callbacks arrive there before this method returns.
        if (isRunAsyn) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        } else {
            observable.subscribe(subscriber);
        }
    }

    /**
     * Receives download progress as a percent from 0 to 100; downloadFile calls it on its io
     * thread, not the main thread.
     */
    public interface HttpLoadListener {
        void onLoad(float percent);
    }
}
