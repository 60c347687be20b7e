package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alipay.mobile.nebulacore.H5Activity;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log-in screens against the back-end stand-in on 127.0.0.1, with the server setting pointing
 * the app at it. Each test starts as a new process would: no static state, storage granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public abstract class BackendScreenTest {

    protected static final String APP_ID = "20190321";
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(0);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + backend.getPort());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        newProcess();
    }

    /** What a new process has: the preferences and database files of this install, no static state. */
    protected void newProcess() throws Exception {
        setStatic(SPManager.class, "manager", null);
        setStatic(HttpService.class, "mHttpService", null);
        setStatic(AESOperator.class, "instance", null);
        setStatic(UserDao.class, "mUserDao", null);
        setStatic(MockLauncherApplicationAgent.class, "mUser", null);
        setStatic(MockLauncherApplicationAgent.class, "mUserAccount", null);
        setStatic(CommonDBHelper.class, "mContext", null);
        setStatic(CommonDBHelper.class, "DBHelper", null);
        setStatic(CommonDBHelper.class, "DB_NAME", "");
        setStatic(CommonDBHelper.class, "daoManager", new ArrayList<DBChangeInterface>());
        ApplicationUtil.clearInstance();
        ApplicationUtil.getInstance().setApplication(app).registerActivityLifecycleCallbacks();
    }

    @After
    public void stopBackend() {
        System.clearProperty(ServerHost.KEY);
        backend.stop();
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network calls answer on RxJava io threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        assertTrue(what, condition.call());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    /** Waits for the H5 container's page to be started and returns its intent. */
    protected Intent waitForH5App() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil("H5 app opened", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (H5Activity.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }
}
