/*
 * Shows a progress dialog while an update package downloads, then opens the saved file when the
 * download finishes. show() displays the dialog and starts HttpService.downloadFile. The listener
 * callbacks post codes to mHandler on the main looper: 1 for progress, 2 for success and -1 for
 * failure, and the handler updates or dismisses the dialog. The background button hands the same
 * url to VersionService, and the cancel button only dismisses the dialog. Both buttons set flags
 * that make the handler ignore every later message from the dialog's own download.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.DialogStyle;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.File;

/**
 * 应用版本升级
 */
public class VersionUpdateDialog {
    private Context mContext;
    private String mUrl;
    private CommonAlertDialog mDialog;
    private boolean isLoadBackground;//已转到后台下载，结果由VersionService处理
    private boolean isCancelled;//用户已取消下载，忽略下载结果

    /**
     * The context reaches mContext only through initView, which also builds the dialog.
     */
    public VersionUpdateDialog(Context mContext, String mUrl) {
        this.mUrl = mUrl;
        initView(mContext);
    }

    private void loadFile() {
        String fileName = mUrl;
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
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onError(EbeiErrorCode error) {
                mHandler.sendEmptyMessage(-1);
            }
        }, new HttpService.HttpLoadListener() {
            @Override
            public void onLoad(final float rate) {
                // The rate is boxed into a Float in msg.obj and unboxed in case 1.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = rate;
                mHandler.sendMessage(msg);
            }
        }, ServerHost.url(mUrl), savePath);
    }

    /**
     * 初始化
     * @param context
     */
    public void initView(Context context) {
        mContext = context;
        mDialog = ViewUtil.getCommonAlertDialog(context, mContext.getString(R.string.updating_progress),
                mContext.getString(R.string.load_percent) + "0%", new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        // 后台下载：交给VersionService，在通知栏显示进度
                        isLoadBackground = true;
                        ViewUtil.dismissDialog(dialog);
                        // Passing isLoadBackground as true makes the service post its notification
                        // from the first progress update; the dialog's own download keeps running.
                        mContext.startService(new Intent(mContext, VersionService.class)
                                .putExtra("url", mUrl).putExtra("isLoadBackground", true));
                    }
                }, new CommonAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onClick(View v, CommonAlertDialog dialog) {
                        // The download keeps running; only its results are ignored.
                        isCancelled = true;
                        ViewUtil.dismissDialog(dialog);
                    }
                },
                mContext.getString(R.string.download_in_background),
                mContext.getString(R.string.ebei_cancel));
        mDialog.setStyle(DialogStyle.PROGRESS_BAR);
        mDialog.setProgress(0);
    }

    /**
     * Takes effect on the next show(), because loadFile reads mUrl.
     */
    public void setUrl(String source) {
        mUrl = source;
    }

    public void show() {
        // Clears an earlier cancel so that a repeated show() reports progress again.
        isCancelled = false;
        ViewUtil.showAlertDialog(mDialog);
        loadFile();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Every message is dropped once the download has moved to the service or been
            // cancelled.
            if (!Thread.currentThread().isInterrupted() && !isLoadBackground && !isCancelled) {
                switch (message.what) {
                    case 1:
                        // The text keeps the raw float, for example "37.5%", while the bar gets
                        // the truncated 37.
                        float process = (float) message.obj;
                        mDialog.setProgressText(mContext.getString(R.string.load_percent) + process + "%");
                        mDialog.setProgress((int) process);
                        break;
                    case 2:
                        ViewUtil.dismissDialog(mDialog);
                        String fileName = mUrl;
                        if (fileName.contains("/")) {
                            fileName = fileName.substring(fileName.lastIndexOf("/"));
                            if (fileName.length() > 0) {
                                fileName = fileName.substring(1);
                            }
                        }
                        // Vibration and sound are played only on API 26+.
                        if (Build.VERSION.SDK_INT >= 26) {
                            CommonUtil.playVibrator(mContext);
                            CommonUtil.playNotification(mContext);
                        }
                        String savePath = CommonUtil.getExternalCacheFile(mContext, "apk")
                                + File.separator + fileName;
                        PublicUtil.openFile(mContext, savePath);
                        break;
                    case -1:
                        ViewUtil.dismissDialog(mDialog);
                        // The message depends on connectivity at the time of failure: a generic
                        // failure text when the network is up, a disconnect message otherwise.
                        if (CommonUtil.isNetworkAvailable(mContext)) {
                            ViewUtil.toastMsg(mContext, "下载失败");
                        } else {
                            ViewUtil.toastMsg(mContext, R.string.ebei_network_disconnect);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
