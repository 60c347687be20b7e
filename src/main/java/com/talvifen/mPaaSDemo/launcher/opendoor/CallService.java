/*
 * Android service built on YephoneService that, on Android O and later, makes itself a foreground
 * service with a low-importance notification in its own channel once the parent setup has run.
 * onDestroy only delegates to the parent.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.yephone.YephoneService;

public class CallService extends YephoneService {
    @Override
    public void onCreate() {
        // Any exception from the parent's setup is printed and swallowed, so the foreground
        // notification below is still posted when that setup fails.
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();

            // 从 O 起前台通知必须属于一个通知渠道
            NotificationChannel channel = new NotificationChannel("call_service", "门禁通话", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, channel.getId());

            // 设置状态栏的通知图标
            builder.setSmallIcon(android.R.drawable.sym_action_chat).setWhen(currentTimeMillis);

            // startForeground needs a nonzero notification id; posting again with the same id
            // updates the one notification instead of adding another.
            startForeground(0x03, builder.build());

        }

    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    }

}
