/*
 * Checks what tapping a push notification does by sending the PendingIntent of a real pass-through
 * notification. If a task with the H5 page is running, the tap becomes a click_remote_notification
 * event on the page and that task is moved to the front, with no activity started. If the page has
 * been destroyed, the tap starts MainActivity in a new task, which passes the push's noticeId and
 * messageId on to LoginActivity as pushMsg.
 */
package com.talvifen.mPaaSDemo.launcher.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.talvifen.mPaaSDemo.launcher.MainActivity;
import com.talvifen.mPaaSDemo.launcher.push.PushTestSupport;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a push notification: its PendingIntent is a broadcast to AJNotificationReceiver (declared in
 * the manifest for NEBULANOTIFY_pushService).
 */
@Config(shadows = AJNotificationReceiverTest.TaskShadow.class)
public class AJNotificationReceiverTest extends PushTestSupport {
    /**
     * The message id and the notice id are checked separately: only noticeId reaches the page
     * event, while both go into the cold-start bundle.
     */
    private static final String NOTICE = "{\"pushParams\":{\"messageId\":\"M-3\",\"noticeId\":\"N-9\"}}";

    /** Records the tasks moved to the front (the framework's call has no effect under Robolectric). */
    @Implements(ActivityManager.class)
    public static class TaskShadow extends ShadowActivityManager {
        /**
         * Static, so it survives across tests. Each test that reads it must clear it first.
         */
        static final List<Integer> movedToFront = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedToFront.add(taskId);
        }
    }

    private void tapTheNotification() throws Exception {
        miPushPassThrough("物业通知", "今晚停水", NOTICE);
        assertEquals(1, notifications().size());
        // Sends the notification's PendingIntent just as a tap would. The idle below delivers the
        // resulting broadcast.
        notifications().get(0).contentIntent.send();
        idle();
    }

    @Test
    public void whileTheAppLivesTheTapGoesToThePageAndBringsTheAppForward() throws Exception {
        loggedIn("7", "13700000007");
        openPage();
        toBackground();
        // One running task, id 5, with H5Activity on top, so the receiver finds the app alive and
        // has a task to bring forward.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 5;
        task.topActivity = new ComponentName(app, H5Activity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        TaskShadow.movedToFront.clear();

        tapTheNotification();

        List<JSONObject> clicks = webEvents("click_remote_notification");
        assertEquals(1, clicks.size());
        assertEquals("N-9", clicks.get(0).getJSONObject("data").getString("noticeId"));
        assertEquals(Collections.singletonList(5), TaskShadow.movedToFront);
        // Bringing the task forward replaces any activity start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterTheScreensAreGoneTheTapColdStartsMainActivityWithTheMessage() throws Exception {
        loggedIn("7", "13700000007");
        openPage();
        toBackground();
        // With the page destroyed, the tap must take the cold-start path.
        page.destroy();

        tapTheNotification();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity's setup starts LoginActivity. The push message travels in the pushMsg
        // bundle with both ids.
        Intent login = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Bundle pushMsg = login.getBundleExtra("pushMsg");
        assertEquals("N-9", pushMsg.getString("noticeId"));
        assertEquals("M-3", pushMsg.getString("messageId"));
    }
}
