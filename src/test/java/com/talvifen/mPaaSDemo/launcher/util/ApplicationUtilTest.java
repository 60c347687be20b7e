/*
 * Drives ApplicationUtil through real Robolectric activity lifecycles. It checks the process-wide
 * activity stack, and the foreground flag, background broadcast and leave warning that follow when
 * the last started activity stops. It also checks the comma-joined dialog keys kept in SPManager,
 * and the process restart put on a Timer when an H5 app reports a newer version. setUp gives each
 * test an empty activity stack and an empty record of killed processes. Work posted to the main
 * looper runs only when idle() drains it.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.camera.CameraTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The process-wide activity stack and the app's foreground and background, and the restart that
 * an H5 app update waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class ApplicationUtilTest {
    /**
     * Two distinct activity classes let the stack be searched by class name and let its top be
     * told apart.
     */
    public static class Home extends Activity {
    }

    public static class Page extends Activity {
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraTestSupport.freshActivityStack(app);
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * Tests call this after stopping the last activity and before checking the background results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any broadcast sent so far carries the background action, however many other
     * broadcasts came before or after it.
     */
    private boolean backgroundSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.kingold.community.APP_BACKGROUND_ACTION".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stackTopForegroundAndBackground() {
        // A notification is posted on a channel before any activity starts; the zero count checked
        // after the first activity's setup shows that it was cleared.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify(1, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        ApplicationUtil stack = ApplicationUtil.getInstance();
        // No activity has been created yet, so the app does not count as alive.
        assertFalse(stack.isAppAlive());

        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(SPManager.getInstance(app).get("isAPPForeground", false));
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        // Both activities are on the stack with the newest on top, and name lookups use the fully
        // qualified class name.
        assertEquals(2, stack.getActivityCount());
        assertSame(page.get(), stack.getTopActivity());
        assertTrue(stack.isActivityTop(Page.class.getName()));
        assertSame(home.get(), stack.getActivityByName(Home.class.getName()));

        // Destroying the top page pops it and leaves Home on top. One activity is still started,
        // so no background broadcast has gone out yet.
        page.pause().stop().destroy();
        assertSame(home.get(), stack.getTopActivity());
        assertFalse(backgroundSent());
        // Stopping the last started activity turns the app to the background: the flag is stored
        // as false, the broadcast is sent and a toast naming the app is shown.
        home.pause().stop();
        idle();
        assertFalse(SPManager.getInstance(app).get("isAPPForeground", true));
        assertTrue(backgroundSent());
        assertEquals(String.format("您当前已离开%s，请谨慎操作", app.getString(R.string.ebei_app_name)), ShadowToast.getTextOfLatestToast());

        // Leaving after the user chose to exit: no warning.
        SPManager.getInstance(app).put("isAPPExit", true);
        home.start();
        // Toasts are counted rather than read by latest text, because the earlier warning is still
        // the latest toast.
        int toasts = ShadowToast.shownToastCount();
        home.stop();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void removingADialogKeyLeavesALongerKeyEndingInIt() {
        ApplicationUtil stack = ApplicationUtil.getInstance();
        // Keys are appended with a trailing comma, which gives "ab,b," here. Removing "b" matches
        // whole entries, so "ab," is left.
        stack.setDialog(app, "ab", null);
        stack.setDialog(app, "b", null);
        stack.removeDialog(app, "b");
        assertEquals("ab,", SPManager.getInstance(app).get("dialogKeys", null));

        // After removeAllDialog the flag stored under "ab" reads as false.
        stack.removeAllDialog(app);
        assertFalse(SPManager.getInstance(app).get("ab", false));
    }

    @Test
    public void updatedH5AppRestartsTheProcessAfterTheAppWentToTheBackground() throws Exception {
        // The release platform has a newer version of the community app than the one installed.
        final String[] installed = {"1.0.0.0"};
        H5Utils.setProvider(H5AppProvider.class.getName(), new H5AppProvider() {
            @Override
            public String getVersion(String appId) {
                String version = installed[0];
                installed[0] = "1.0.0.1";
                return version;
            }
        });
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        Field field = ApplicationUtil.class.getDeclaredField("timer");
        field.setAccessible(true);
        // Reflection reads the private timer field, which is still null while the app is in the
        // foreground.
        assertNull(field.get(ApplicationUtil.getInstance()));

        // Going to the background creates the timer that holds the restart.
        home.pause().stop();
        idle();
        Timer timer = (Timer) field.get(ApplicationUtil.getInstance());
        assertNotNull(timer);
        // Two minutes later the restart runs.
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        // java.util.Timer keeps its tasks in a private queue, and getMin returns the earliest
        // scheduled one. That task is taken out and run at once instead of after the wait.
        Method getMin = queue.getClass().getDeclaredMethod("getMin");
        getMin.setAccessible(true);
        TimerTask restart = (TimerTask) getMin.invoke(queue);
        // The timer is cancelled first so that its own thread never runs the same task again.
        timer.cancel();
        restart.run();

        // The restart finishes the open activities, sends the exit broadcast last and kills the
        // current process; ShadowProcess records the kill instead of ending the test run.
        assertTrue(home.get().isFinishing());
        Intent exit = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.kingold.community.ACTION_EXIT_APP", exit.getAction());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
