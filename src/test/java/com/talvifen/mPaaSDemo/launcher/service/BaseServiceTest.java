/*
 * Starts MessageService through Robolectric's service controller and checks, through its shadow,
 * that the service is in the foreground with notification id 3 and has not stopped being so. The
 * notification's channel must be registered with the NotificationManager under an id equal to the
 * app's package name.
 */
package com.talvifen.mPaaSDemo.launcher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.talvifen.mPaaSDemo.launcher.push.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void messageServiceRunsInTheForegroundWithANotificationOnTheAppsChannel() {
        // create() runs only onCreate, so the service is already in the foreground after onCreate
        // alone.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();

        ShadowService shadow = shadowOf(service);
        assertEquals(3, shadow.getLastForegroundNotificationId());
        assertFalse(shadow.isForegroundStopped());
        Notification notification = shadow.getLastForegroundNotification();
        // getNotificationChannel answers null for an id that was never registered, so the next
        // check proves that the channel exists.
        NotificationChannel channel = ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId());
        assertNotNull(channel);
        assertEquals(service.getPackageName(), channel.getId());
    }
}
