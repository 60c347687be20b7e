/*
 * Service base that, on API 26 and above, moves itself to the foreground in onCreate, using a
 * low-importance notification on a channel keyed by the package name; it offers no binding.
 */
package com.talvifen.mPaaSDemo.launcher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talvifen.mPaaSDemo.launcher.R;

public class BaseService extends Service {

    @Override
    public void onCreate(){
        super.onCreate();
        // Notification channels and the channel-taking Builder constructor exist only from API 26,
        // so older devices skip foregrounding entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            long when = System.currentTimeMillis();
            Notification.Builder builder = null;
            // The same channel as PublicUtil.getNotification's; startForeground rejects a
            // notification without a channel.
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
            builder.setSmallIcon(android.R.drawable.sym_action_chat).setWhen(when);
            notification = builder.build();
            // Id 3 identifies this notification; a later startForeground or notify with the same
            // id replaces it.
            startForeground(3, notification);
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means bindService clients never receive a binder.
        return null;
    }
}
