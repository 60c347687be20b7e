/*
 * Floats the talk video over other apps while a talk is in progress. Each start command first
 * checks JsMediaManager's talking state and then the overlay permission. If either check fails,
 * the service stops at once, and a missing permission is also broadcast. Otherwise WindowUtil
 * shows the floating view. A tap on it removes the window, reopens the talk screen for the current
 * business entity, and stops the service. onDestroy removes the window as well, so stopping the
 * service from outside also clears it.
 */
package com.galsatix.media.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.activity.jc.JcTalkVideoActivity;
import com.galsatix.media.library.activity.jc.LocalJcTalkVideoActivity;
import com.galsatix.media.library.activity.lot.LotTalkVideoActivity;
import com.galsatix.media.library.domain.BaseEntity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.utils.RomUtils;
import com.galsatix.media.library.utils.WindowUtil;

/**
 * 对讲悬浮窗服务：对讲进行中时显示悬浮视频窗口，点击回到对讲界面；停止服务时关闭窗口。
 * 没有悬浮窗权限时发出 "window_broad_cast"，由对讲界面提示开启权限。
 */
public class WindowShowService extends Service {
    public static final String WINDOW_BROAD_CAST = "window_broad_cast";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked first, so a start arriving after the talk ended stops without touching the
        // window.
        if (!JsMediaManager.getInstance().isTalking()) {
            stopSelf();
            // Returned on every path, so the system does not recreate the service after killing
            // it.
            return START_NOT_STICKY;
        }
        if (!RomUtils.checkFloatWindowPermission(this)) {
            Log.d("cxd", "WindowShowService ----> 没有悬浮窗权限");
            // Lot 对讲界面用 registerReceiver 接收，Jc 对讲界面用 LocalBroadcastManager 接收，两路都发
            sendBroadcast(new Intent(WINDOW_BROAD_CAST).setPackage(getPackageName()));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WINDOW_BROAD_CAST));
            stopSelf();
            return START_NOT_STICKY;
        }
        // showWindow returns at once if a window already exists, so repeated starts do not stack
        // windows.
        WindowUtil.getInstance().showWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTalk();
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * 回到当前业务实体对应的对讲界面（"fromWindow"="yes"：对讲已在进行，不再重新请求）。
     */
    private void backToTalk() {
        WindowUtil.getInstance().dismissWindow();
        BaseEntity entity = JsMediaManager.getInstance().getBaseEntity();
        // A LocalLotEntity is a LotEntity, so it also takes this branch.
        if (entity instanceof LotEntity) {
            LotTalkVideoActivity.startFromWindow(this);
        } else if (entity instanceof JcEntity || entity instanceof LocalJcEntity) {
            Intent intent = new Intent(this, entity instanceof JcEntity ? JcTalkVideoActivity.class : LocalJcTalkVideoActivity.class);
            intent.putExtra("fromWindow", "yes");
            // Needed because this activity is started from a Service context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        WindowUtil.getInstance().dismissWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
