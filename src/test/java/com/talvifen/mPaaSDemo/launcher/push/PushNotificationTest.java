/*
 * Checks that vendor push reaches the user as system notifications only when the H5 page is in the
 * background. A MiPush pass-through is shown once per messageId. An HMS data message is shown with
 * its content as the text. A MiPush notification click starts MainActivity in a new task.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.app.Notification;
import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.talvifen.mPaaSDemo.launcher.MainActivity;
import com.talvifen.mPaaSDemo.launcher.push.huawei.MyHmsMessageService;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vendor push messages while the app is in the background become notifications (PushUtils.receivePush).
 */
public class PushNotificationTest extends PushTestSupport {

    @Test
    public void aMiPushPassThroughIsNotifiedOnlyInTheBackgroundAndOncePerMessageId() throws Exception {
        loggedIn("7", "13700000007");
        openPage();
        String content = "{\"pushParams\":{\"messageId\":\"M-1\",\"messageType\":\"3\"}}";
        // Sent while the page is in the foreground, so nothing may be shown.
        miPushPassThrough("物业通知", "今晚停水", content);
        assertTrue(notifications().isEmpty());

        toBackground();
        miPushPassThrough("物业通知", "今晚停水", content);
        // The same messageId twice in the background must still give a single notification.
        miPushPassThrough("物业通知", "今晚停水", content);

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("物业通知", shadowOf(shown).getContentTitle());
        assertEquals("今晚停水", shadowOf(shown).getContentText());
    }

    @Test
    public void anHmsDataMessageInTheBackgroundIsNotified() throws Exception {
        loggedIn("7", "13700000007");
        openPage();
        toBackground();

        // Runs the HMS service by hand with a messaging-event intent whose data JSON holds title,
        // content and a body messageId. The notification text comes from content.
        Robolectric.buildService(MyHmsMessageService.class, new Intent(HmsMessageService.ACTION_MESSAGING_EVENT)
                .putExtra(HmsMessageService.EXTRA_DATA, "{\"title\":\"访客\",\"content\":\"访客已到达\",\"body\":{\"messageId\":\"H-1\"}}"))
                .create().startCommand(0, 1);

        assertEquals(1, notifications().size());
        assertEquals("访客已到达", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void aMiPushNotificationClickOpensTheAppInANewTask() {
        // No user is logged in and no page is open. The click alone must start MainActivity.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("物业通知", "今晚停水", "{}")));
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a non-activity context, so Android requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
