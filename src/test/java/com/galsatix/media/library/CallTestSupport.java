package com.galsatix.media.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.company.mediactrl.IMediaCtrlSDK;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.ViewLogicManage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.videoserver.VideoServer;

/**
 * Shared set-up of the intercom tests: the stand-in servers, a fresh JsMediaManager started by
 * JsMediaClient.init as the app does, and helpers that run the components the code starts.
 */
public class CallTestSupport {
    public static final String DEVICE = "D-0101";
    public static final String EVENT = "E-7";
    public static final String PERSON = "P-42";

    public static VideoServer server;
    public static Application app;

    /** Starts the servers (cleared), resets the manager singleton and calls JsMediaClient.init. */
    public static VideoServer setUp() throws Exception {
        server = VideoServer.start();
        server.addAccount("C-1", "resident", "secret");
        server.signal.addDevice(DEVICE, 0);
        JsMediaManager m = JsMediaManager.getInstance();
        m.setTalking(false);
        m.setBackGroundCall(false);
        m.setBaseEntity(null);
        m.setUserInfo(null);
        m.setToken(null);
        m.activityMap.clear();
        m.videoStateListener = null;
        set(m, "started", 0);
        ((java.util.concurrent.atomic.AtomicBoolean) get(m, "isPlayCall")).set(false);
        set(null, T.class, "toast", null);
        app = RuntimeEnvironment.getApplication();
        JsMediaClient.init(app);
        return server;
    }

    public static UserInfo user(String psw) {
        UserInfo user = new UserInfo();
        user.setCno("C-1");
        user.setUsr("resident");
        user.setPsw(psw);
        user.setPassKey("sign");
        return user;
    }

    public static LotEntity lot(LotEntity entity, String scenarios) {
        entity.setEventId(EVENT);
        entity.setPersonId(PERSON);
        entity.setSubsystemCode("S-1");
        entity.setScenarios(scenarios);
        return entity;
    }

    public static ActivityController<Activity> top;

    /** The activity the launcher passes as its top activity (its controller stays in top). */
    public static Activity topActivity() {
        top = Robolectric.buildActivity(Activity.class).setup();
        return top.get();
    }

    /** Runs onStartCommand of the service the code asked to start last. */
    @SuppressWarnings("unchecked")
    public static <S extends Service> ServiceController<S> runStartedService(Class<S> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Creates, starts and resumes the activity the code started last. */
    public static <A extends Activity> ActivityController<A> openStartedActivity(Class<A> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds (HTTP and signalling replies arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Closes the talk screen before its delayed start: no talk reaches the door. */
    public static void closeBeforeTheTalkStarts(ActivityController<?> talk) throws Exception {
        talk.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);
        assertNull(server.signal.talkingTo());
    }

    /**
     * The signalling connection is lost, so the talk request fails and a retry waits while the user
     * hangs up; the next call logs in again before the retry wakes: no talk reaches the door.
     */
    public static void hangUpWhileARetryWaits(ActivityController<?> talk) throws Exception {
        ((IMediaCtrlSDK) get(JsMediaManager.getInstance(), "videoTalkObj")).destoryMediaSDK();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        talk.pause().stop().destroy();
        JsMediaManager.getInstance().loginTalkVideo(false);
        Thread.sleep(1500);
        assertNull(server.signal.talkingTo());
    }

    /** The manager's ringtone pool. */
    public static SoundPool ringtone() throws Exception {
        ViewLogicManage logic = (ViewLogicManage) get(JsMediaManager.getInstance(), "mVoipViewLogicManage");
        return (SoundPool) get(logic, "mSoundPool");
    }

    public static boolean ringing() throws Exception {
        return ((java.util.concurrent.atomic.AtomicBoolean) get(JsMediaManager.getInstance(), "isPlayCall")).get();
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
