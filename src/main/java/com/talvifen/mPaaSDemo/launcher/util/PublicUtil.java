/*
 * Static helpers used across the app's screens for status bars, WebView and mini-program pages,
 * version checks, login and logout, files and media, notifications and process control. Much of
 * the shared state lives in SPManager preferences: openApp and openUrl store "appId", which
 * getAppFile then uses to pick the per-app document folder, and login writes "token" and
 * "isLoginOffline", which doLogout later changes. Page opening runs through openH5Url, then
 * openApp, then getSkipInfo, which builds an H5Bundle and hands it to the H5Service. The version
 * check, logout, backup and import do their slow work on AsyncTask or RxJava background threads
 * and report on the main thread through listeners or toasts.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APWebView;
import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.DialogStyle;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.ImageUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.VersionUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.bean.AttachmentBean;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.HttpUtil;
import com.talvifen.mPaaSDemo.launcher.http.model.VersionModel;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.mqtt.MQTTHelper;
import com.talvifen.mPaaSDemo.launcher.nebula.MyJSApiPlugin;
import com.talvifen.mPaaSDemo.launcher.opendoor.util.GalsaTixUtil;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushUtils;
import com.talvifen.mPaaSDemo.launcher.util.permission.DialogHelper;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;
import com.talvifen.mPaaSDemo.launcher.view.PreviewPictureActivity;
import com.talvifen.mPaaSDemo.launcher.view.VersionUpdateDialog;
import com.talvifen.mPaaSDemo.launcher.view.WebviewActivity;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.SensorsUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 公共类
 */
public class PublicUtil {
    /**
     * Returns a fixed prefix and ignores the context. getPathByCordovaFile strips exactly this
     * many characters from the front of a file URL, so changing the prefix changes how those URLs
     * map to disk paths.
     */
    public static String getCordovaFilePrefix(Context context) {
        return "http://appfile.example/";
    }

    public static String getCordovaPrefix(Context context) {
        return "http://ebeiapp/";
    }

    /**
     * setFileUrl passes this authority to FileProvider.getUriForFile, which throws unless a
     * provider with the same authority is declared for the app.
     */
    public static String getFileProviderAuthority() {
        return "com.example.community.fileprovider";
    }

    /**
     * Copies only the top-level entries of an org.json object into a fastjson object. Values are
     * put as they are, so nested objects and arrays keep their org.json types and are not
     * converted. A key whose value cannot be read is logged and skipped, and the copy goes on with
     * the next key.
     */
    public static JSONObject JSToALiJS(org.json.JSONObject jsonObject) {
        JSONObject jo = new JSONObject();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // get throws for a missing key. Because the key comes from the object's own
                // iterator, this only fails if the object is changed during the loop.
                Object value = jsonObject.get(key);
                jo.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Builds, but does not show, a two-button dialog whose title contains the new version string
     * and whose message is the release notes. The caller decides when to show it, as checkVersion
     * does with ViewUtil.showAlertDialog.
     */
    public static CommonAlertDialog showCheckVersionDialog(Context context, final String downloadUrl,
                                                           String version, String versionDesc) {
        CommonAlertDialog commonAlertDialog = ViewUtil.getCommonAlertDialog(context, context.getString(R.string.ebei_new_version_x, version),
                versionDesc, new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        // The prompt is dismissed before the download dialog opens, so the two
                        // dialogs are never on screen together.
                        ViewUtil.dismissDialog(dialog);
                        new VersionUpdateDialog(context, downloadUrl).show();
                    }
                }, new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        ViewUtil.dismissDialog(dialog);
                    }
                }, context.getString(R.string.ebei_download_right_now), context.getString(R.string.ebei_download_later));
        // Release notes are usually several lines long, so the message is left-aligned instead of
        // using the dialog's default alignment.
        commonAlertDialog.setMessageGravity(Gravity.LEFT);
        return commonAlertDialog;
    }

    public static void initStatusBar(Activity activity, int statusBarColor) {
        initStatusBar(activity, null, statusBarColor);
    }

    public static void initStatusBar(Activity activity, View titleBarView, int statusBarColor) {
        initStatusBar(activity, titleBarView, statusBarColor, null);
    }

    /**
     * statusBarColor is a colour resource id, not an ARGB value: it is passed to ImmersionBar and
     * compared with R.color.transparent. Bundle keys can change the defaults.
     * "IS_STATUS_BAR_FIT_SYSTEM" defaults to true, and "IS_LIGHT_STATUS_BAR", when present,
     * replaces the dark-font setting chosen above.
     */
    public static void initStatusBar(Activity activity, View titleBarView, int statusBarColor, Bundle bundle) {
        boolean is = true;
        // Without a bundle the flag stays true, so an opaque bar always fits system windows.
        if (bundle != null) is = bundle.getBoolean("IS_STATUS_BAR_FIT_SYSTEM", true);
        ImmersionBar immersionBar = ImmersionBar.with(activity).statusBarDarkFont(true).statusBarColor(statusBarColor);
        if (titleBarView != null) {
            immersionBar.titleBar(titleBarView);
        }
        // A transparent bar lets content draw under the status bar, so fitsSystemWindows is
        // skipped for it. Example: R.color.transparent with the flag true leaves the content at
        // the top of the screen. Any other colour with the flag true pads the content below the
        // bar.
        if (statusBarColor != R.color.transparent && is) {
            immersionBar.fitsSystemWindows(is);
        }
        // This runs after statusBarDarkFont(true) was set on the chain, so the stored boolean wins
        // over that default. The value is passed straight through as the dark-font flag.
        if (bundle != null && bundle.containsKey("IS_LIGHT_STATUS_BAR")) {
            immersionBar.statusBarDarkFont(bundle.getBoolean("IS_LIGHT_STATUS_BAR"));
        }
        // None of the settings above take effect until init is called.
        immersionBar.init();
    }

    /**
     * Changes only the font colour and re-applies the bar. The bar colour and title-bar settings
     * from initStatusBar are not passed again here.
     */
    public static void setStatusBarDarkFont(Activity activity, boolean isDarkFont) {
        ImmersionBar.with(activity).statusBarDarkFont(isDarkFont).init();
    }

    /**
     * Configures a WebView for page content that needs JavaScript, DOM storage, zoom gestures with
     * the zoom buttons hidden, and an application cache. The last two calls keep pages loaded from
     * file URLs from reading other files or other origins.
     */
    public static void initWebSettings(WebSettings webSettings) {
        //支持缩放(适配到当前屏幕)
        webSettings.setLoadWithOverviewMode(true);
        // 显示放大缩小
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // 隐藏缩放控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(true);
        // 缩放至屏幕的大小【非常页面展示出来太小】
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // 设置缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = MockLauncherApplicationAgent.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        // 允许无需用户手势自动播放媒体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page load HTTP subresources. The setter only
        // exists from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
    }

    /**
     * Runs the silent version check only once: the preference "isCheckVersion" is set right after
     * the check starts, whatever the outcome. Later calls do nothing until that preference is
     * cleared elsewhere.
     */
    public static void checkVersion(Context context) {
        if (!SPManager.getInstance(context).get("isCheckVersion", false)) {
            checkVersion(context, false);
            // The flag is written as soon as the asynchronous check is launched, not when it
            // finishes, so a failed request is not retried through this overload.
            SPManager.getInstance(context).put("isCheckVersion", true);
        }
    }

    /**
     * isNeedToast separates a manual check, which reports failure or "already latest" with a
     * toast, from a background check, which stays silent unless there is a newer version.
     */
    public static void checkVersion(Context context, boolean isNeedToast) {
        checkVersion(context, new OnLoadFinishListener() {

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                if (isNeedToast)
                    ViewUtil.toastMsg(context, R.string.ebei_network_load_failure);
            }

            @Override
            public void onSuccess(Object object) {
                // The lower-level overload passes "0" when there is no usable data. That text does
                // not parse as a DataBean, so the parse fails or gives null, and the code falls
                // back to an empty bean whose blank version is treated as "already latest".
                VersionModel.DataBean dataBean = null;
                try {
                    dataBean = new Gson().fromJson(((String) object), VersionModel.DataBean.class);
                } catch (Exception e) {

                }
                if (dataBean == null) {
                    dataBean = new VersionModel().new DataBean();
                }
                Log.i("checkVersion : result = " + dataBean.toString());
                // A blank server version counts as no update, the same as a version that is not
                // newer.
                if (!StringUtil.isStringNullOrEmpty(dataBean.getVersion())) {
                    // A compareVersion result above zero is taken to mean the server version is
                    // ahead of the installed version name. Only then is the update dialog shown.
                    if (StringUtil.compareVersion(dataBean.getVersion(), VersionUtil.getVersionName(context)) > 0) {
                        CommonAlertDialog commonAlertDialog = showCheckVersionDialog(
                                context, dataBean.getDownloadPath(),
                                dataBean.getVersion(), dataBean.getVersionDesc());
                        ViewUtil.showAlertDialog(commonAlertDialog);
                    } else {
                        if (isNeedToast) {
                            ViewUtil.toastMsg(context, R.string.ebei_current_version_is_latest);
                        }
                    }
                } else {
                    if (isNeedToast)
                        ViewUtil.toastMsg(context, R.string.ebei_current_version_is_latest);
                }
            }

        });
    }

    /**
     * Queries the latest version for platform "1" and the installed version name. The request runs
     * inside doInBackground, the result is kept in baseModel, and the listener gets it in
     * onPostExecute on the main thread. The listener receives "0" when no data or no versionId
     * came back, otherwise the JSON of the data part. onError calls onFailure from whatever thread
     * HttpUtil calls it on.
     */
    public static void checkVersion(final Context context, final OnLoadFinishListener onLoadFinishListener) {
        final String versionName = VersionUtil.getVersionName(context);
        new AsyncTask<Void, Void, Void>() {

            // Written by the HttpListener and read only in onPostExecute. Its value there depends
            // on the listener having run before doInBackground returned. When it is still null,
            // the listener gets "0".
            private VersionModel baseModel;

            protected Void doInBackground(Void... params) {
                String apiUrl = ServerHost.url("https://api.example/community/version/getLastedVerssion");
                Map<String, String> paramsMap = new HashMap<String, String>();
                // "platform" is sent as the string "1"; all params are put into a fastjson object
                // for HttpUtil.
                paramsMap.put("platform", "1");
                paramsMap.put("version", versionName);
                JSONObject jsonObject = new JSONObject();
                jsonObject.putAll(paramsMap);
                HttpUtil.executeHttp(apiUrl, null, "GET", jsonObject, null, null, new HttpListener<JSONObject>() {
                    public void onError(EbeiErrorCode errorCode) {
                        if (onLoadFinishListener != null) {
                            onLoadFinishListener.onFailure(errorCode);
                        }
                    }

                    public void onSuccess(JSONObject result) {
                        try {
                            // Only the "data" member of the response is parsed. A parse failure
                            // stores an empty model, which later becomes "0".
                            VersionModel model = new Gson().fromJson(result.get("data").toString(), VersionModel.class);
                            baseModel = model;
                        } catch (Exception e) {
                            e.printStackTrace();
                            baseModel = new VersionModel();
                        }
                    }
                });
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (onLoadFinishListener != null) {
                    String result = "";
                    VersionModel.DataBean data = null;
                    try {
                        if (baseModel != null) {
                            result = new Gson().toJson(baseModel.getData());
                            data = baseModel.getData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The "0" sentinel covers three cases: no model, no data, and data with an
                    // empty versionId. Callers therefore always get a non-null string and never an
                    // exception.
                    onLoadFinishListener.onSuccess(data == null || StringUtil.isStringNullOrEmpty(data.getVersionId())?"0":result);
                }
            }

        }.execute();
    }

    public static String getPathByCordovaFile(Context context, String cordovaFile) {
        if (cordovaFile.length() == getCordovaFilePrefix(context).length()) {
            return null;
        }
        cordovaFile = cordovaFile.substring(getCordovaFilePrefix(context).length());
        // A leading slash is added only when missing, so "…example//x" and "…example/x" end up as
        // different paths only through their extra slashes.
        if (!cordovaFile.startsWith("/")) {
            cordovaFile = "/" + cordovaFile;
        }
        return getAppFile(context) + cordovaFile;
    }

    /**
     * The folder depends on the "appId" preference that openApp and openUrl write. An empty appId
     * gives "Doc", and appId "123" gives "Doc/123" under CommonUtil.getFile. Opening a different
     * app therefore changes where later files are read and written.
     */
    public static String getAppFile(Context context) {
        String appId = SPManager.getInstance(context).get("appId", "");
        return CommonUtil.getFile(context, StringUtil.isStringNullOrEmpty(appId) ? "Doc" : "Doc" + File
                .separator + appId);
    }

    /**
     * Deletes both the internal and the external cache folders given by CommonUtil. doLogout calls
     * this so the next account does not see the previous account's cached files.
     */
    public static void clearCache(Context context) {
        FileUtil.deleteFile(CommonUtil.getCacheFile(context));
        FileUtil.deleteFile(CommonUtil.getExternalCacheFile(context));
    }

    /**
     * Builds a device fingerprint by joining the Android ID and Wi-Fi MAC, each followed by "/"
     * when present, with brand, product, device, serial and model, then hashing the string with
     * MD5. If the ID or MAC cannot be read or is empty, that part is left out rather than failing.
     * The hash therefore changes when that value becomes readable.
     */
    public static String createFingerprint() {
        String mac = null;
        String androidId;
        try {
            androidId = getAndroidId(Utils.getApp());
        } catch (Exception e) {
            e.printStackTrace();
            androidId = null;
        }
        try {
            mac = getMacDefault(Utils.getApp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        if (!StringUtil.isStringNullOrEmpty(androidId)) {
            sb.append(androidId);
            sb.append("/");
        }
        if (!StringUtil.isStringNullOrEmpty(mac)) {
            sb.append(mac);
            sb.append("/");
        }
        // The Build fields are appended even when they are empty. Together with the optional
        // prefix, the input looks like "id/mac/brand/product/device/serial/model".
        StringBuffer fingerprint = sb.append(Build.BRAND).append("/").append(Build.PRODUCT).append("/")
                .append(Build.DEVICE).append("/").append(Build.SERIAL).append("/").append(Build.MODEL);
        return new MD5().getMD5ofStr(fingerprint.toString());
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" when the Wi-Fi connection info cannot be read. A null Wi-Fi service ends in the
     * same catch.
     */
    private static String getMacDefault(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Collects result paths from a media-picker Intent by its "fileType" extra. Camera and "other"
     * results come from string lists. Voice comes from the single "mediapath" extra. Video prefers
     * the "PHOTOS_KEY" list when it exists. An unknown or missing type gives an empty list.
     */
    public static ArrayList<String> getMediaPathsFromIntent(Intent intent) {
        ArrayList<String> mediaPaths = new ArrayList<>();
        // A missing "fileType" reads as 0. Unless one of the SPConstants request codes equals 0,
        // that falls through to default.
        switch (intent.getIntExtra("fileType", 0)) {
            case SPConstants.REQUEST_CAMERA: {
                ArrayList<String> photos = intent.getStringArrayListExtra("PHOTOS_KEY");
                if (photos != null && photos.size() > 0) {
                    for (String path : photos) {
                        mediaPaths.add(path);
                    }
                }
                break;
            }
            case SPConstants.REQUEST_VIDEO: {
                // 视频页：录像用 mediapath，视频页里拍的照片用 PHOTOS_KEY 列表
                ArrayList<String> photos = intent.getStringArrayListExtra("PHOTOS_KEY");
                // Any non-null list wins, even an empty one. In that case the result is empty and
                // "mediapath" is not read.
                if (photos != null) {
                    mediaPaths.addAll(photos);
                } else {
                    // getExtras() is dereferenced directly, so the video and voice branches need
                    // an Intent that carries extras.
                    mediaPaths.add(intent.getExtras().getString("mediapath"));
                }
                break;
            }
            case SPConstants.REQUEST_VOICE: {
                mediaPaths.add(intent.getExtras().getString("mediapath"));
                break;
            }
            case SPConstants.REQUEST_OTHER: {
                ArrayList<String> paths = intent.getStringArrayListExtra("mediapaths");
                if (paths != null && paths.size() > 0) {
                    for (String path : paths) {
                        mediaPaths.add(path);
                    }
                }
                break;
            }
            default:
                break;
        }
        return mediaPaths;
    }

    /**
     * Wraps an optional caller bundle into an H5Bundle for the Nebula container. It defaults to a
     * visible title bar with back navigation; the caller's entries are copied after the defaults,
     * so the caller can override them. Each page created from it gets analytics hooked into its
     * WebView and a JavaScript bridge object registered under "EbeiData_APP_JS_Bridge".
     */
    public static H5Bundle getSkipInfo(Bundle bundle) {
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        Bundle skipBundle = new Bundle();
        skipBundle.putBoolean("showTitleBar", true);
        skipBundle.putString("backBehavior", "back");
        // An empty caller bundle is skipped. The defaults alone still apply.
        if (bundle != null && !bundle.isEmpty()) {
            skipBundle.putAll(bundle);
        }
        H5Bundle h5Bundle = new H5Bundle(skipBundle);
        // The listener is attached to the bundle, so it runs for every page created from this
        // bundle, not just the first.
        h5Bundle.addListener(new H5Listener() {
            @Override
            public void onPageCreated(H5Page h5Page) {
                APWebView webView = h5Page.getWebView();
                if (webView != null) {
                    SensorsUtil.showUpWebView(webView);
                }
                if (webView != null) {
                    // The bridge object wraps this page's own WebView, so calls from page
                    // JavaScript act on the page that made them.
                    webView.addJavascriptInterface(new JsInterface(webView), "EbeiData_APP_JS_Bridge");
                }
            }

            @Override
            public void onPageDestroyed(H5Page h5Page) {
            }

            @Override
            public void onSessionCreated(H5Session h5Session) {
            }

            @Override
            public void onSessionDestroyed(H5Session h5Session) {
            }
        });
        return h5Bundle;
    }

    /**
     * Shows the terms and privacy consent dialog with a custom text view. Either button cancels
     * the dialog first and then calls the matching listener if one is given. The links open
     * WebviewActivity on the two agreement pages.
     */
    public static void showPolicyDialog(final Context context, final View.OnClickListener onClickListenerOK, final View.OnClickListener onClickListenerCancel) {
        CommonAlertDialog commonAlertDialog = ViewUtil
                .getCommonAlertDialog(context, "服务协议及隐私政策", "", new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        dialog.cancel();
                        if (onClickListenerOK != null) {
                            onClickListenerOK.onClick(v);
                        }
                    }
                }, new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        dialog.cancel();
                        if (onClickListenerCancel != null) {
                            onClickListenerCancel.onClick(v);
                        }
                    }
                }, "同意", "不同意");
        // With the CUSTOM style the dialog uses the view passed to setCustomView below in place of
        // a plain message, which is why the message argument above is empty.
        commonAlertDialog.setStyle(DialogStyle.CUSTOM);
        TextView contentTextView = new TextView(context);
        contentTextView.setPadding(ViewUtil.dp2px(context, 20f), 0, ViewUtil.dp2px(context, 20f), 0);
        contentTextView.setTextColor(Color.parseColor("#333333"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("感谢您信任并使用安居家APP。\n\n当您使用本APP前，请仔细阅读《隐私政策》《用户协议》，了解我们对您个人信息的处理规则及申请权限的目的。\n\n我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于《隐私政策》中规定的用途。为了您更好的使用本APP，请您在使用前仔细阅读并确认您已充分理解《隐私政策》的内容。\n\n\n如您同意《隐私政策》《用户协议》，请点击“同意”开始使用我们的产品和服务。\n\n");
        // The span bounds are fixed character offsets into the literal above. Any edit to that
        // text moves the words, so this grey range and the two link ranges must be recounted.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 71, 167, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Six characters from 177 to 183 link to the user service agreement. The span from 171 to
        // 177 below is the same length, sits directly before it, and links to the privacy policy.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("URL", ServerHost.url("https://app.example/protocol/userServiceProtocol.html"));
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // updateDrawState replaces the default link look, giving orange text with no
                // underline.
                ds.setColor(Color.parseColor("#F7AF2D"));
                ds.setUnderlineText(false);
            }
        }, 177, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("URL", ServerHost.url("https://app.example/protocol/privacyPolicy.html"));
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#F7AF2D"));
                ds.setUnderlineText(false);
            }
        }, 171, 177, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets a TextView send touches to ClickableSpans. Without it
        // the links would not respond.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setText(spannableStringBuilder);
        commonAlertDialog.setCustomView(contentTextView);
        commonAlertDialog.setButtonColor(Color.parseColor("#F7AF2D"), Color.parseColor("#999999"));
        ViewUtil.showAlertDialog(commonAlertDialog);
    }

    /**
     * Draws src centred on a copy of org, scaled so that it spans iconScale of org's width and
     * height. An iconScale outside 0 to 1 becomes 0.2. The canvas is scaled around the centre,
     * then src is drawn centred at its own size. Example: org 400x400, src 100x100, scale 0.2
     * gives a factor of 400*0.2/100 = 0.8, so the logo shows as 80x80 in the middle. A null org
     * gives null, and a null src returns org unchanged.
     */
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap org, @Nullable Bitmap src, float iconScale) {
        if (org == null) {
            return null;
        }
        if (src == null) {
            return org;
        }
        if (iconScale < 0f || iconScale > 1f) {
            iconScale = 0.2f;
        }
        int width = org.getWidth();
        int height = org.getHeight();

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        Bitmap info = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(info);
        canvas.drawBitmap(org, 0, 0, null);

        int middleX = width / 2;
        int middleY = height / 2;

        canvas.scale(width * iconScale / srcWidth, height * iconScale / srcHeight, middleX, middleY);
        int left = middleX - srcWidth / 2;
        int top = middleY - srcHeight / 2;
        canvas.drawBitmap(src, left, top, null);

        return info;
    }

    /**
     * Logs in with the given account. The password is sent as an MD5 hash, and the device is
     * identified by MAC and the analytics anonymous id. The user and token are saved in
     * onDoInBackground, which also sets isLoginSaved. onSuccess then reports success to the caller
     * only if that save happened and the response still has a token. Otherwise the caller gets
     * onError with the server's "message" or a default login-failure text.
     */
    public static void doLoginApp(final Context context, String userName, final String password, final HttpListener httpListener) {
        String did;
        try {
            did = SensorsDataAPI.sharedInstance().getAnonymousId();
        } catch (Exception e) {
            did = "";
            e.printStackTrace();
        }

        // The old token is cleared before the request, so a failed login leaves no stale token in
        // preferences.
        SPManager.getInstance(context).put("token", "");
        HttpCommonServiceRx httpService = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        // Only the hash goes over the network. The plain password is kept for AES encryption into
        // the saved User in onDoInBackground.
        params.put("password", new MD5().getMD5ofStr(password));
        params.put("deviceType", "1");
        String mac = CommonUtil.getLocalMacAddress(context);
        params.put("mac", mac);
        params.put("SHDeviceId", did);
        // generateHeaders receives the same params map that is sent as the body.
        Call<ResponseBody> call = httpService.doLogin(params, HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(context, call, new HttpListener<String>() {

            // volatile because onDoInBackground writes it and onSuccess reads it. The field name
            // suggests these run on different threads.
            private volatile boolean isLoginSaved;

            // Marks the user as logged in ("1"), makes it the app's current user, and inserts or
            // updates it in the local database.
            public void loginSuccess(User user) {
                user.setLoginStatus("1");
                MockLauncherApplicationAgent.setUser(user);
                UserDao.getInstance().insertOrUpdate(user);
            }

            @Override
            public void onStart() {
                if (httpListener != null) {
                    httpListener.onStart();
                }
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String mErrorMsg = errorCode.getErrorMsg();
                // Keeps the server's error text when there is one, and substitutes the localized
                // login-failure string only when it is empty.
                errorCode.setErrorMsg(StringUtil.isStringNullOrEmpty(mErrorMsg) ? context.getString(R.string.ebei_login_failure) : mErrorMsg);
                if (httpListener != null) {
                    httpListener.onError(errorCode);
                }
            }

            // The user record is parsed and stored here. A response without a token returns early,
            // so nothing is saved and isLoginSaved stays false.
            @Override
            public void onDoInBackground(String result) {
                super.onDoInBackground(result);
                if (!StringUtil.isStringNullOrEmpty(result)) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        String data = jsonObject.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(data)) {
                            User user = new User();
                            user.initWithJson(data);
                            user.setPassword(AESOperator.getInstance().encrypt(password));
                            String token = user.getToken();
                            if (StringUtil.isStringNullOrEmpty(token)) {
                                return;
                            }
                            SPManager.getInstance(context).put("token", token);
                            SPManager.getInstance(context).put("isLoginOffline", false);
                            loginSuccess(user);
                            // Set only after the token and the user are both stored. onSuccess
                            // uses this to tell a fully completed login from a response that
                            // merely parsed.
                            isLoginSaved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Parses the same response again only to check it. A token together with isLoginSaved
            // gives onSuccess(null). Every other case, including an empty body or bad JSON, ends
            // in onError with code -1.
            @Override
            public void onSuccess(String result) {
                String errMsg = context.getString(R.string.ebei_login_failure);
                if (!StringUtil.isStringNullOrEmpty(result)) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        String data = jsonObject.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(data)) {
                            User user = new User();
                            user.initWithJson(data);
                            String token = user.getToken();
                            if (!StringUtil.isStringNullOrEmpty(token) && isLoginSaved) {
                                if (httpListener != null) {
                                    httpListener.onSuccess(null);
                                }
                                return;
                            }
                        }
                        // The server's "message" replaces the default text only when it is not
                        // empty.
                        if (!StringUtil.isStringNullOrEmpty(jsonObject.optString("message"))) {
                            errMsg = jsonObject.optString("message");
                        }
                    } catch (Exception e) {

                    }
                }
                if (httpListener != null) {
                    httpListener.onError(new EbeiErrorCode(-1, errMsg));
                }
            }


        }, String.class, false);
    }

    /**
     * Expects a current user to be set, as loginSuccess does: it reports that user id to the mPaaS
     * logger and to Sensors analytics, then starts the push service with this activity.
     */
    public static void doLogin(Activity activity) {
        com.talvifen.mPaaSDemo.launcher.domain.User user = MockLauncherApplicationAgent.getCurrentUser();
        MPLogger.reportUserLogin(user.getUserId());
        SensorsUtil.doLogin(user.getUserId());
        PushUtils.startPushService(activity);
    }

    /**
     * Sets the "isLoginSuccess" preference and starts the MQTT work.
     */
    public static void doLoginMessage(Context context) {
        SPManager.getInstance(context).put("isLoginSuccess", true);
        MQTTHelper.startWork(context);
    }

    /**
     * Logs out in two phases. On an IO thread it marks the account logged out, sets offline mode,
     * sends state "1" to push, stops MQTT, clears the logger user id and caches, and closes the
     * door SDK. Then, on the main thread, onNext clears page preferences, exits the app's
     * activities and opens LoginActivity. onError also runs onNext, so the user always reaches the
     * login screen even when a background step throws.
     */
    public static void doLogout(final Context context) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Needs getUserAccount to still hold the account, so this runs before any step
                // that clears user state.
                UserDao.getInstance().setUserLogout(MockLauncherApplicationAgent.getUserAccount());
                // Marked before the unbind: with an expired token it answers 401, which must not ask to log in again
                SPManager.getInstance(context).put("isLoginOffline", true);
                PushUtils.sendMyStateUrl(context,"1");
                try {
                    MQTTHelper.stopWork(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MPLogger.setUserId(null);
                clearCache(context);
                GalsaTixUtil.doCloseGalsaTixSDK();
                subscriber.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // onNext's own failure also lands here: a second failure must not escape onError
                try {
                    onNext(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Runs on the main thread because of observeOn and starts activities. "adPage" and
            // "projectId" are reset so the next login does not reuse them.
            @Override
            public void onNext(Boolean aBoolean) {
                SPManager.getInstance(context).put("adPage", "");
                SPManager.getInstance(context).put("projectId", "");
                // All open activities are finished before the login screen starts. The new task
                // flag below therefore leaves LoginActivity alone on the back stack.
                ApplicationUtil.getInstance().exit();
                // "20190321" is the fallback appId when none is stored, the same default openH5Url
                // uses.
                String AppId = SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("appId", "20190321");
                Intent mIntent = new Intent(context, LoginActivity.class);
                // The context need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isLogout", true);
                mIntent.putExtra("appId", AppId);
                context.startActivity(mIntent);
            }
        });
    }

    /**
     * Exports the current account's database "<account>_ebei.db" from the app's databases folder
     * into an AES-256 encrypted zip in the CommonUtil.getFile folder. It returns true only when
     * the database exists and the archive is written; the result is shown as a success or failure
     * toast.
     */
    private static void doBackupData(final Context context) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The target folder is created if it is missing, so the zip can be written on
                // first use.
                final String appFile = CommonUtil.getFile(context);
                File file = new File(appFile);
                //文件夹不存在，则创建
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                SimpleDateFormat format = new SimpleDateFormat("MMddHHmm", Locale.CHINA);
                // Dots in the version name become underscores, so "2.3.1" turns into "2_3_1". The
                // file is named "data_" + month, day, hour and minute as eight digits + "_" + that
                // version + ".zip".
                String versionName = VersionUtil.getVersionName(context).replace(".", "_");
                String zipName = "data_" + format.format(new Date()) + "_" + versionName + ".zip";
                String zipPath = appFile + "/" + zipName;
                try {
                    String packageName = VersionUtil.getPackageName(context);
                    if (StringUtil.isStringNullOrEmpty(packageName)) return false;
                    String account = SPManager.getInstance(context).get("userAccount", "");
                    File zipFile = new File(zipPath);
                    // The path is built from the package name and the "userAccount" preference. An
                    // empty account gives "_ebei.db", which normally does not exist, so the method
                    // returns false.
                    File dbFile = new File("/data/data/" + packageName + "/databases/" + account + "_ebei.db");
                    // An archive with the same name, from the same minute, is deleted first so a
                    // fresh one is created.
                    if (zipFile.exists()) zipFile.delete();
                    if (dbFile.exists()) {
                        ZipFile zFile = new ZipFile(zipFile);
                        zFile.setFileNameCharset("UTF-8");
                        ZipParameters parameters = new ZipParameters();
                        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                        // The whole entry is encrypted with zip4j's AES at 256-bit strength, using
                        // the fixed password set below. Importing the file elsewhere needs that
                        // same password.
                        parameters.setEncryptFiles(true);
                        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                        parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                        final String password = "ZIP_PASSWORD_PLACEHOLDER";
                        parameters.setPassword(password);

                        zFile.createZipFile(dbFile, parameters);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (isSuccess) {
                    ViewUtil.toastMsg(context, "导出成功");
                } else {
                    ViewUtil.toastMsg(context, "导出失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the current account's database with "<account>_ebei.db" from the external cache
     * folder. The target file is deleted, recreated, and filled with the whole source read into
     * one buffer. A missing source file, an empty package name or any IO error gives the failure
     * toast.
     */
    public static void onImportData(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                String account = SPManager.getInstance(context).get("userAccount", "");
                // The external cache folder is created when missing, so a user can put a file
                // there to import.
                File file = new File(CommonUtil.getExternalCacheFile(context));
                if (!file.exists()) file.mkdir();
                File srcDBFile = new File(file.getPath() + "/" + account + "_ebei.db");
                if (!srcDBFile.exists()) return false;
                try {
                    String packageName = VersionUtil.getPackageName(context);
                    if (StringUtil.isStringNullOrEmpty(packageName)) return false;
                    // The import target is the same database path that doBackupData exports from.
                    File destDBFile = new File("/data/data/" + packageName + "/databases/" + account + "_ebei.db");
                    try {
                        if (destDBFile.exists()) {
                            destDBFile.delete();
                        }
                        destDBFile.createNewFile();
                        InputStream is = new FileInputStream(srcDBFile);
                        // The buffer size comes from available(), which for a local
                        // FileInputStream is usually the bytes left in the file, so one read
                        // copies the whole database.
                        int size = is.available();

                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        FileOutputStream fos = new FileOutputStream(destDBFile);
                        fos.write(buffer);
                        fos.close();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (isSuccess) {
                    ViewUtil.toastMsg(context, "导入成功");
                } else {
                    ViewUtil.toastMsg(context, "导入失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the storage permission group and runs doBackupData only after it is granted. Denied
     * or permanently denied requests log the lists and show a toast that the operation needs the
     * permission.
     */
    public static void onBackupData(final Context context) {
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils shouldRequest, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequestListener) {
                        // The rationale dialog lets the user continue or stop the request. The
                        // click listener here only reports the click to analytics.
                        DialogHelper.showRationaleDialog(shouldRequest, shouldRequestListener, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        Log.d("onGranted:" + permissionsGranted.toString());
                        doBackupData(context);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        Log.d("onDenied:" + "permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                        ViewUtil.toastMsg(context, R.string.ebei_operate_with_permission);
                    }
                })
                .request();
    }

    /**
     * Puts realText on the system clipboard as plain text with no label. Nothing happens if the
     * clipboard service is not available.
     */
    public static void copyToSystem(Context context, String realText) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clipData = ClipData.newPlainText(null, realText);
            cm.setPrimaryClip(clipData);
            if (cm.hasPrimaryClip()) {
                cm.getPrimaryClip().getItemAt(0).getText();
            }
        }
    }

    /**
     * Masks the four characters that come before the last four. Example: an 18-character id keeps
     * characters 0 to 9, replaces 10 to 13 with "****", and keeps 14 to 17. At exactly 8
     * characters the first four are masked. Strings of 7 or fewer characters come back unchanged.
     * The argument must not be null.
     */
    public static String getSafetyPwd(String idNum) {
        if (idNum.length() > 7) {
            int right = idNum.length() - 4;
            idNum = idNum.substring(0, right - 4) + "****" + idNum.substring(right);
        }
        return idNum;
    }

    /**
     * True only for exactly 11 digits starting with 1, such as "13800000000". matches tests the
     * whole string, so spaces, "+86" or extra digits fail.
     */
    public static boolean isMobileNO(String mobile) {
        if (StringUtil.isEmpty(mobile)) {
            return false;
        }
        return mobile.matches("[1]\\d{10}");
    }

    /**
     * Throttles repeated submits from one view by storing the last call time in the view's tag as
     * a String. The tag is updated on every call, even a rejected one. Example: calls at 0 s, 2 s
     * and 4 s give true, false, false, because each call restarts the 3-second window. A tag of
     * any other type throws ClassCastException.
     */
    public static boolean shouldCommit(View view) {
        // A missing tag counts as time 0, so the first call always passes.
        String lastTime = (String) view.getTag();
        long lastCommitTime = Long.parseLong(StringUtil.isStringNullOrEmpty(lastTime) ? "0" : lastTime);
        long currentTime = System.currentTimeMillis();
        view.setTag(String.valueOf(System.currentTimeMillis()));
        // 两次提交间隔至少3秒
        return Math.abs(currentTime - lastCommitTime) >= 3000;
    }

    /**
     * View.setRotation exists from API 11. Older versions fake it with a 100 ms rotate animation
     * around the centre, and fillAfter keeps the final angle on screen.
     */
    public static void setRotation(View v, float angle) {
        if (Build.VERSION.SDK_INT >= 11) {
            v.setRotation(angle);
        } else {
            RotateAnimation rotate = new RotateAnimation(0, angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100);
            rotate.setFillAfter(true);
            v.startAnimation(rotate);
        }
    }

    /**
     * Saves a poster frame of a video to filePath, replacing any old file. It first tries FFmpeg
     * at 100,000 µs (0.1 s, nearest sync frame), then falls back to the platform retriever's first
     * frame. The rotation metadata is read from the platform retriever. Every failure is logged,
     * and nothing is written when no frame is obtained.
     */
    public static void getVideoPhoto(Context context, String videoPath, String filePath) {
        try {
            // The old thumbnail is deleted first, so a failed extraction leaves no file rather
            // than a stale one.
            FileUtil.deleteFile(filePath);
            String rotation = "";
            Bitmap bitmap = null;
            FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
            try {
                fFmpegMediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
                bitmap = fFmpegMediaMetadataRetriever.getFrameAtTime(100 * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The FFmpeg retriever is released before the platform retriever opens the same
                // file. Each retriever holds native resources.
                fFmpegMediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);
                String rotationTmp = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Log.i("", "getVideoPhoto : rotation = " + rotationTmp);
                // Per the comment below, only an FFmpeg frame is rotated when saved. The platform
                // retriever's fallback frame is saved with rotation left as "".
                if (bitmap == null) {
                    try {
                        bitmap = media.getFrameAtTime(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rotation = rotationTmp;
                    }
                } else {
                    // 仅FFmpeg取到的帧按视频方向旋转
                    rotation = rotationTmp;
                }
            } finally {
                media.release();
            }
            if (bitmap != null) {
                FileUtil.saveBitmap(context, filePath, bitmap, StringUtil.parseInt(rotation));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //调用第三方软件打开文件
    public static boolean openFile(Context context, String filePath) {
        // Opens a local or remote file. Images go to the in-app preview, and anything else goes to
        // an external ACTION_VIEW app with a MIME type found from the lowercased extension. It
        // returns true only when a preview or activity was started. A null path, or one without
        // "/", returns false without a toast.
        boolean result = false;
        if (filePath != null && filePath.contains("/")) {
            String end = filePath.substring(filePath.lastIndexOf("/") + 1);
            int index = end.lastIndexOf(".");
            if (index > -1) {
                end = end.subSequence(index + 1, end.length()).toString().toLowerCase();
            }
            String type = null;
            if (MimeTypeMap.getSingleton().hasExtension(end)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
            } else {
                type = "*/*";
            }
            Log.i("tester extendsion:" + end);
            Log.i("tester type:" + type);
            if (type != null) {
                // Image types never leave the app: openPhoto shows them in PreviewPictureActivity.
                if (type.startsWith("image/")) {
                    openPhoto(context, filePath);
                    result = true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFileUrl may add a read-permission flag to this intent, so it must be
                    // called on the same intent that is started.
                    Uri uri = setFileUrl(context, intent, filePath);
                    try {
                        if (type != null) {
                            intent.setDataAndType(uri, type);
                        }
                        // When no app can handle the type, ActivityNotFoundException is caught,
                        // the user gets a toast, and the method returns false.
                        context.startActivity(intent);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
                    }
                }
            } else {
                ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
            }
        }
        return result;
    }

    /**
     * 设置文件Uri
     *
     * @param intent
     * @param file
     */
    public static Uri setFileUrl(Context context, Intent intent, String file) {
        Uri returnUri;
        if (file.startsWith("http") || file.startsWith("https")) {
            returnUri = Uri.parse(file);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                returnUri = FileProvider.getUriForFile(context, getFileProviderAuthority(), new File(file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置读取权限
            } else {
                returnUri = Uri.fromFile(new File(file));
                // Before N, the private copy is replaced by a copy under the external cache with
                // the same file name, and the returned Uri points at that copy.
                if (file.contains(CommonUtil.getFile(context))) {
                    String outPath = CommonUtil.getExternalCacheFile(context) + "/" + FileUtil.getFileName(file);
                    FileUtil.copyFile(file, outPath);
                    returnUri = Uri.fromFile(new File(outPath));
                }
            }
        }
        return returnUri;
    }

    /**
     * 将Base64的Pdf数据逐页转成图片
     *
     * @param activity
     */
    public static List<String> savePdf(Activity activity, String path) {
        // Decodes base64 PDF data into a temp file under getAppFile, renders each page to a JPEG
        // in the same folder, then deletes the temp PDF. It returns the paths of the JPEGs
        // written. Below Lollipop, where PdfRenderer does not exist, it returns an empty list, and
        // a page that fails to save is left out of the list.
        List<String> allPath = new ArrayList<>();
        try {
            String savePath = PublicUtil.getAppFile(activity) + "pdftemp.pdf";
            FileUtil.saveBase64Data(activity, path, savePath);
            File file = new File(savePath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int pageCount = renderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // densityDpi / 72 is integer division, and the result multiplies the page size
                    // in points. Example: 480 dpi gives 480 / 72 = 6, so a 595-point-wide page
                    // becomes 3570 px. Below 72 dpi the factor is 0, and createBitmap would then
                    // throw.
                    int width = activity.getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                    int height = activity.getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // The page is drawn over a white background, because PDF pages can be
                    // transparent and JPEG has no alpha, which would otherwise make empty areas
                    // dark.
                    page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // The file name uses Date.toString(), so pages from the same run differ only
                    // by the "_i" index.
                    String newSavePath = PublicUtil.getAppFile(activity) + new Date() + "_" + i + ".jpg";
                    File jpgFile = new File(newSavePath);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpgFile));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        allPath.add(newSavePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // close the page
                    page.close();
                }
                // PdfRenderer allows only one open page at a time, which is why each page is
                // closed inside the loop before the next one opens, and the renderer is closed
                // after the last page.
                renderer.close();
            }

            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allPath;
    }

    /**
     * Decodes base64 image data into "<appFile>/<millis>.jpeg" and returns that path even if
     * decoding failed. On screens wider than 720 px the file is reloaded at a 720-px target and
     * rewritten as a JPEG at quality 100.
     */
    public static String savePicture(Activity activity, String path) {
        String targetPath = PublicUtil.getAppFile(activity) + "/" + new Date().getTime() + ".jpeg";
        File file = new File(targetPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Bitmap bitmap = null;
        bitmap = ImageUtil.saveBase64Bitmap(activity, targetPath, path);
        int width = ViewUtil.getScreenSize(activity).widthPixels;
        if (width > 720 && bitmap != null) {
            int altitude = bitmap.getHeight();
            bitmap.recycle();
            // The target height scales the bitmap height by 720 over the screen width, not over
            // the bitmap width. Example: a 1080-px screen and a bitmap 1920 px high give 1920 *
            // 720 / 1080 = 1280.
            bitmap = ImageUtil.compressImageFromFile(targetPath, 720, altitude * 720 / width);
            file.delete();
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                bitmap.recycle();
                bitmap = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Releases the bitmap on the paths that did not already recycle and clear it: no resize,
        // or a failed rewrite.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return targetPath;
    }

    /**
     * Sends an event with data to the JavaScript of the top H5 page. It does nothing when the
     * framework context or a top page is missing.
     */
    public static void sendDataWarpToWeb(String eventName, JSONObject data, H5CallBack callBack) {
        if (LauncherApplicationAgent.getInstance() != null && LauncherApplicationAgent.getInstance().getMicroApplicationContext() != null) {
            H5Service h5PageService = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            H5Page h5Page = h5PageService.getTopH5Page();
            if (h5Page == null) return;
            h5Page.getBridge().sendDataWarpToWeb(eventName, data, callBack);
        }
    }

    /**
     * Registers MyJSApiPlugin at page scope for these action names. A JavaScript call is routed to
     * the plugin only if its name is in this list.
     */
    public static void registerJSAPI() {
        String[] actions = new String[]{"getUserInfo", "logout", "takePhoto", "uploadLocalFile", "previewFile", "openDoor",
                "setBackButtonHidden", "getAppCache", "clearAppCache", "isNotificationEnabled", "goSetNotification",
                "payByApp", "homepageExit", "refreshToken", "changeUserInfo", "shareByApp", "getNetworkType", "httpRequest",
                "getLocationPermission","getLocationStatus","setBluetooth","getBluetoothStatus","setADPage", "savePhotoToAlbum",
                "setRecordAudio", "speechTranscriber", "getAlbumStatus", "getMicroStatus", "setPermission", "hideEbeiTitlebar", "showEbeiTitlebar", "hideEbeiStatusbar", "showEbeiStatusbar", "getAppVersion","h5PageShouldLoadUrl"};
        MPNebula.registerH5Plugin(MyJSApiPlugin.class.getName(), "", "page", actions);
    }

    public static Notification.Builder getNotification(String title, String contentText, PendingIntent contentIntent, int id) {
        return getNotification(title, contentText, true, contentIntent, id);
    }

    /**
     * Builds, but does not post, a notification that is cancelled when tapped. From O on, it also
     * creates or updates a low-importance channel whose id comes from VersionUtil.getPackageName
     * and whose name is the app name, with vibration and lights, then binds the builder to it.
     * isMessage and id are not read here.
     */
    public static Notification.Builder getNotification(String title, String contentText, boolean isMessage, PendingIntent contentIntent, int id) {
        Context context = MockLauncherApplicationAgent.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title).setContentText(contentText)
                .setSmallIcon(android.R.drawable.sym_action_chat)//设置顶部状态栏的小图标
                .setTicker(title)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = VersionUtil.getPackageName(context);
            String channelName = context.getString(R.string.app_name);
            builder.setChannelId(channelId);
            builder.setOnlyAlertOnce(true);
            // Creating a channel with an id that already exists does not reset the user's settings
            // for it. Calling this for every notification is therefore harmless, but changes to
            // importance here do not reach users who already have the channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(true);
            //开启指示灯，如果设备有的话。
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder;
    }

    /**
     * From O on, background apps must use startForegroundService, and the started service then has
     * a few seconds to call startForeground.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Checks, from newest API to oldest, whether notifications can show. On O and later, a channel
     * whose id is the package name decides: notifications must be on app-wide and that channel's
     * importance above NONE. If there is no such channel, API 24 and later use
     * NotificationManagerCompat. Older versions read the app op OP_POST_NOTIFICATION by
     * reflection. Any reflection failure counts as disabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                if (notificationChannels != null && notificationChannels.size() > 0) {
                    for (NotificationChannel notificationChannel : notificationChannels) {
                        if (context.getApplicationContext().getPackageName().equals(notificationChannel.getId())) {
                            // A double negative: true only when app notifications are on and the
                            // channel is not set to IMPORTANCE_NONE.
                            return !(!notificationManager.areNotificationsEnabled() || notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE);
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            return notificationManagerCompat.areNotificationsEnabled();
        }
        // Below API 24 there is no public check, so the hidden checkOpNoThrow method and
        // OP_POST_NOTIFICATION field are looked up by name. The op is allowed only if the result
        // equals MODE_ALLOWED.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system notification settings for this app. O and later use the official package
     * extra. Lollipop to N use the "app_package" and "app_uid" extras of the same action. Older
     * versions open the general app-details screen.
     */
    public static void goSetNotification(Activity mActivity) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", mActivity.getPackageName());
            intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        }
        // setFlags replaces the intent's flags with NEW_TASK only, and the settings screen opens
        // in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * When the "isAPPForeground" preference is false, moves the first running task whose top
     * activity belongs to this package to the front. A missing preference counts as foreground, so
     * nothing happens.
     */
    public static void setTopApp(Context context) {
        boolean isAPPForeground = SPManager.getInstance(context).get("isAPPForeground", true);
        if (!isAPPForeground) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 100 recent tasks. getRunningTasks only returns the caller's own tasks
            // on newer Android versions, which is enough here. moveTaskToFront needs the
            // REORDER_TASKS permission.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo running : runningTaskInfos) {
                if (running.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(running.id, 0);
                    break;
                }
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user places the call, so no
     * call permission is needed.
     */
    public static void doCallInDial(Context context, String num) {
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        context.startActivity(it);
    }

    /**
     * Kills every running process of this app's uid except the current one, such as processes for
     * push or other services. It returns quietly when the process list is not available.
     */
    public static void killAllOtherProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.uid == android.os.Process.myUid() &&
                    appProcess.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(appProcess.pid);
            }
        }
    }


    /**
     * The view only supplies the window token, so any view attached to the window that has the
     * keyboard works.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Restarts by killing the process. In the background this happens right away. In the
     * foreground it waits for the "APP_BACKGROUND_ACTION" broadcast, then kills the app's other
     * processes and finally itself, so the user does not see the app vanish.
     */
    public static void restartApp(Context context) {
        boolean isAPPForeground = SPManager.getInstance(context).get("isAPPForeground", true);
        if (!isAPPForeground) {
            Log.i("it is in background, just restart process");
            restartProcess();
        } else {
            // Each foreground call registers a new receiver. The receiver unregisters itself after
            // its first broadcast.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.community.APP_BACKGROUND_ACTION");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent == null ? "" : intent.getAction();
                    Log.i("restartApp action ", action);
                    if ("com.example.community.APP_BACKGROUND_ACTION".equals(action)) {
                        killAllOtherProcess(context);
                        restartProcess();
                    }
                    context.unregisterReceiver(this);
                }
            }, intentFilter);
        }
    }

    /**
     * Only kills the current process; it does not schedule a relaunch itself.
     */
    public static void restartProcess() {
        Log.i("app is background now, i can kill quietly");
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }


    /**
     * Stores appId in preferences before opening. getAppFile and doLogout read this value, so the
     * document folder follows the app that was opened last. A null bundle is replaced with a new
     * one that carries only the appId.
     */
    public static void openApp(final String appId, Bundle bundle) {
        SPManager.getInstance(MockLauncherApplicationAgent.getContext()).put("appId", appId);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("appId", appId);
        openApp(bundle);
    }

    /**
     * Starts the page on top of the current top micro application, using the defaults and page
     * listener added by getSkipInfo.
     */
    public static void openApp(Bundle arg) {
        H5Service h5PageService = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        H5Bundle h5Bundle = getSkipInfo(arg);
        h5PageService.startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication(), h5Bundle);
    }

    /**
     * Starts an mPaaS mini app by id with an empty bundle and no source application, unlike
     * openApp, which goes through the H5 page service.
     */
    public static void openMiniApp(final String appId) {
        final Bundle bundle = new Bundle();
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, bundle);
    }

    /**
     * 开始预览
     *
     * @param context
     * @param filePath
     */
    public static void openPhoto(Context context, String filePath) {
        // Wraps one path in a one-item attachment list and opens the preview at index 0.
        List<AttachmentBean> attachmentList = new ArrayList<>();
        AttachmentBean photo = new AttachmentBean();
        photo.setFilePath(filePath);
        attachmentList.add(photo);
        openPhoto(context, attachmentList, 0);
    }

    /**
     * 开始预览
     *
     * @param context
     * @param attachmentList
     * @param index
     */
    public static void openPhoto(Context context, List<AttachmentBean> attachmentList, int index) {
        // The list is cast to ArrayList to be put as an extra, so callers must pass an ArrayList
        // or the cast throws ClassCastException.
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.putExtra("photos", (ArrayList) attachmentList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Opens a plain URL in the H5 container and sets "appId" to "00000000", so later getAppFile
     * calls use "Doc/00000000". The caller's bundle is copied after "url", so a "url" key in it
     * overrides the argument.
     */
    public static void openUrl(String url, Bundle bundle) {
        Log.i("openUrl : url = " + url);
        SPManager.getInstance(MockLauncherApplicationAgent.getContext()).put("appId", "00000000");
        Bundle skipBundle = new Bundle();
        skipBundle.putString("url", url);
        if (bundle != null) {
            skipBundle.putAll(bundle);
        }
        openApp(skipBundle);
    }

    public static void openUrl(String url) {
        openUrl(url, null);
    }

    /**
     * Short form with no appId, query or bundle. The chain ends in openH5Url, which then falls
     * back to the default appId "20190321".
     */
    public static void openAppUrl(String url) {
        openAppUrl(url, null, null);
    }

    public static void openAppUrl(String url, Map<String, String> paramsMap, Bundle bundle) {
        openAppUrl(null, url, paramsMap, bundle);
    }

    public static void openAppUrl(String appId, String url, Map<String, String> paramsMap, Bundle bundle) {
        openH5Url(appId, url, paramsMap, bundle);
    }

    public static void openH5Url(final String appId, String h5Path) {
        openH5Url(appId, h5Path, null, null);
    }

    /**
     * Adds "path", which is never null thanks to getDefaultString, and an optional "query" holding
     * the params map as a JSON string, then opens the given app or "20190321" when appId is blank.
     * A null bundle is replaced by a new one.
     */
    public static void openH5Url(final String appId, String h5Path, Map<String, String> paramsMap, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (paramsMap != null) {
            bundle.putString("query", StringUtil.convertMapToJson(paramsMap).toString());
        }
        bundle.putString("path", StringUtil.getDefaultString(h5Path));
        openApp(StringUtil.isStringNullOrEmpty(appId) ? "20190321" : appId, bundle);
    }

    /**
     * Fragment form that defaults to dark status-bar text.
     */
    public static void initStatusBar(Fragment fragment, View titleBarView, int statusBarColor) {
        initStatusBar(fragment, titleBarView, statusBarColor, true);
    }

    /**
     * Unlike the Activity form, this always fits system windows and ignores any transparent
     * colour. Its settings apply to the fragment's host activity, so they also affect other
     * fragments in it.
     */
    public static void initStatusBar(Fragment fragment, View titleBarView, int statusBarColor, boolean isDarkFont) {
        // The served ImmersionBar knows androidx fragments only; a support fragment's bar is its activity's.
        ImmersionBar.with(fragment.getActivity())
                .statusBarDarkFont(isDarkFont)
                .statusBarColor(statusBarColor)
                .titleBar(titleBarView)
                .fitsSystemWindows(true).init();
    }

}
