package com.talvifen.mPaaSDemo.launcher.opendoor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.yephone.YephoneService;

public class CallService extends YephoneService {
    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();

            Notification.Builder builder = new Notification.Builder(this);

            // 设置状态栏的通知图标
            builder.setSmallIcon(android.R.drawable.sym_action_chat).setWhen(currentTimeMillis);

            startForeground(0x03, builder.build());

        }

    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    }

}
