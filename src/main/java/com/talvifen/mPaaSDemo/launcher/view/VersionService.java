/*
 * Downloads an update package in a background service and reports on it through broadcasts and an
 * optional progress notification. onStartCommand reads the url, derives the file name and starts
 * HttpService.downloadFile. The download callbacks broadcast "updateApp" intents and post codes to
 * mHandler on the main looper. Code 0 redraws the notification from loading_process. Codes -1
 * (failure or stop) and 2 (success) tear down once, guarded by isFinish, and stop the service;
 * code 2 also opens the saved file. The notification appears only while isLoadBackground is true,
 * which the start intent or an "updateAppBackground" broadcast can set.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.File;

/**
 * 后台下载更新新版本应用
 */
public class VersionService extends Service {
    /**
     * Remote path of the package; ServerHost.url turns it into the download address.
     */
    private String mUrl;
    /**
     * Last path segment of mUrl, used for the save path and again when opening the file on
     * success.
     */
    private String fileName;
    private Context mContext;
    private NotificationManager notificationMrg;
    /**
     * Latest rate from the download listener and the value drawn on the notification; old_process
     * holds the value last drawn, and the rate must rise above it before a redraw is queued.
     */
    private float loading_process;
    private float old_process = 0;
    private boolean isLoadBackground;//是否在后台下载

    /**
     * Any "updateAppBackground" broadcast switches to notification mode; the intent's contents are
     * not read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isLoadBackground = true;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Used to post and cancel the progress notification under id 2.
        notificationMrg = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("updateAppBackground");
        if (Build.VERSION.SDK_INT >= 33) {//Android 14起(目标34)动态注册须声明是否接收外部广播
            // With RECEIVER_NOT_EXPORTED, other apps cannot deliver this action to the receiver.
            mContext.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch keeps
            // teardown from failing in that case.
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            // The start intent decides whether progress shows in the notification from the first
            // update.
            isLoadBackground = intent.getBooleanExtra("isLoadBackground", false);
            if (StringUtil.isStringNullOrEmpty(mUrl)) {
                // Without a url nothing is downloaded, and the "stop" action is not checked
                // either.
                return super.onStartCommand(intent, flags, startId);
            } else {
                if ("stop".equals(intent.getAction())) {
                    // A stop request takes the failure path: the notification is cancelled and the
                    // service stops without opening a file.
                    mHandler.sendEmptyMessage(-1);
                    return super.onStartCommand(intent, flags, startId);
                }
                fileName = mUrl;
                if (mUrl.contains("/")) {
                    fileName = mUrl.substring(mUrl.lastIndexOf("/"));
                    if (fileName.length() > 0) {
                        fileName = fileName.substring(1);
                    }
                }
                final String savePath = CommonUtil.getExternalCacheFile(mContext, "apk")
                        + File.separator + fileName;
                HttpService.getInstance().downloadFile(mContext, new HttpListener<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String ret) {
                        Log.i("updateApp finish");
                        Intent intent = new Intent("updateApp");
                        intent.putExtra("resultCode", 1);
                        // resultCode 1 means success and 0 means failure; receivers of "updateApp"
                        // also get the raw progress in the "progress" extra.
                        sendBroadcast(intent);
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onError(EbeiErrorCode error) {
                        Log.i("updateApp error");
                        Intent intent = new Intent("updateApp");
                        intent.putExtra("resultCode", 0);
                        sendBroadcast(intent);
                        mHandler.sendEmptyMessage(-1);
                    }
                }, new HttpService.HttpLoadListener() {
                    @Override
                    public void onLoad(final float rate) {
                        Log.i("updateApp progress = " + rate);
                        loading_process = rate;
                        Intent intent = new Intent("updateApp");
                        intent.putExtra("progress", rate);
                        sendBroadcast(intent);

                        // Only rising progress before completion is considered, so a value
                        // repeated several times is not redrawn.
                        if (loading_process > old_process && !isFinish) {
                            // 解决快速反复刷新同一个值，引起的通知栏闪烁问题
                            String lastTime = SPManager.getInstance(mContext).get("updateTextTime", "");
                            String currentTime = TimeUtil.getCurrentTime();

                            // A redraw is queued when progress reaches 100, when no earlier redraw
                            // time is stored, or when TimeUtil reports a gap of at least 2 in
                            // "millis" mode. The time is stored only when a redraw is queued, and
                            // it stays in SPManager across service runs.
                            if (loading_process == 100 || StringUtil.isStringNullOrEmpty(lastTime) ||
                                    TimeUtil.calculateDiffTime(lastTime, currentTime, "millis") >= 2) {
                                mHandler.sendEmptyMessage(0);
                                SPManager.getInstance(mContext).put("updateTextTime", currentTime);
                            }
                        }
                    }
                }, ServerHost.url(mUrl), savePath);
                // Queues a first draw at the current loading_process; it shows only if background
                // mode is already on.
                mHandler.sendEmptyMessage(0);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set on the first -1 or 2 message and never cleared in this class, so later completion,
     * failure or progress messages on this instance do nothing.
     */
    private boolean isFinish = false;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1 || msg.what == 2) {//下载失败/完成
                if (!isFinish) {
                    isFinish = true;
                    // Removes the progress notification that displayNotificationMessage posted
                    // under id 2.
                    notificationMrg.cancel(2);
                    loading_process = 0;
                    old_process = 0;

                    // Sound and vibration are played here only on API 26+; below 26 the first
                    // notification itself carries the default sound and vibration.
                    if (Build.VERSION.SDK_INT >= 26) {
                        CommonUtil.playVibrator(mContext);
                        CommonUtil.playNotification(mContext);
                    }
                    String savePath = CommonUtil.getExternalCacheFile(mContext, "apk")
                            + File.separator + fileName;

                    if (msg.what == 2) {
                        // Opens the package through the current top activity rather than through
                        // the service context.
                        PublicUtil.openFile(ApplicationUtil.getInstance().getTopActivity(), savePath);
                    }
                    // Drops queued redraws so that no notification reappears after cancel(2).
                    mHandler.removeMessages(0);
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(2);
                    stopSelf();
                }
            } else {
                if (isFinish) {
                    return;
                }
                // In foreground mode the dialog shows progress, so no notification is posted;
                // old_process also stays unchanged, so the next rise still queues a draw.
                if (!isLoadBackground) {
                    return;
                }
                displayNotificationMessage(loading_process);
                old_process = loading_process;
            }
        }
    };

    private boolean isFirst = true;

    /**
     * Posts notification id 2 with a custom layout that shows a title, the truncated percent and a
     * 0–100 progress bar; isFirst is true only on the first call for this instance. Example: 57.9
     * is shown as "57%", with the bar at 57.
     */
    private void displayNotificationMessage(float loading_process) {
        Intent launcherIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+; a tap brings the launcher
        // activity forward.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews rv_keys = new RemoteViews(getPackageName(), R.layout.ebei_notification_version);
        rv_keys.setTextViewText(R.id.n_title, "升级提示");
        int process = (int) loading_process;
        rv_keys.setTextViewText(R.id.n_text, "当前进度：" + process + "%");
        rv_keys.setProgressBar(R.id.n_progress, 100, process, false);

        Notification updateNotification = PublicUtil.getNotification(getString(R.string.ebei_check_version), "", isFirst,
                clickIntent, 2).build();
        // Before API 26, sound and vibration are set on the first notification only, and the
        // ongoing flag keeps the notification from being swiped away.
        if (Build.VERSION.SDK_INT < 26) {
            if (isFirst) {
                updateNotification.defaults |= Notification.DEFAULT_SOUND;
                updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        isFirst = false;

        // The custom view replaces the builder's default content.
        updateNotification.contentView = rv_keys;
        updateNotification.contentIntent = clickIntent;
        notificationMrg.notify(2, updateNotification);
    }
}
