package com.talvifen.mPaaSDemo.launcher.push;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.alipay.mobile.nebulacore.H5ServiceImpl;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.NotificationDao;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.mqtt.MQTTHelper;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push tests: each starts as a new process would (no static state, storage granted); a user logs in
 * and the community's H5 app opens in the container as the program does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public abstract class PushTestSupport {
    public static final String APP_ID = "20190321";
    protected Application app;
    protected BackendServer backend;
    protected ActivityController<H5Activity> page;
    private String hostSetting;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        hostSetting = System.getProperty(ServerHost.KEY);
        setStatic(SPManager.class, "manager", null);
        setStatic(HttpService.class, "mHttpService", null);
        setStatic(AESOperator.class, "instance", null);
        setStatic(UserDao.class, "mUserDao", null);
        setStatic(NotificationDao.class, "mNotificationDao", null);
        setStatic(MockLauncherApplicationAgent.class, "mUser", null);
        setStatic(MockLauncherApplicationAgent.class, "mUserAccount", null);
        setStatic(CommonDBHelper.class, "mContext", null);
        setStatic(CommonDBHelper.class, "DBHelper", null);
        setStatic(CommonDBHelper.class, "DB_NAME", "");
        setStatic(CommonDBHelper.class, "daoManager", new ArrayList<DBChangeInterface>());
        MessageHelper.stopMessage();
        H5ServiceImpl.getInstance().reset();
        ApplicationUtil.clearInstance();
        ApplicationUtil.getInstance().setApplication(app).registerActivityLifecycleCallbacks();
    }

    @After
    public void tearDown() {
        MQTTHelper.stopWork(app);
        if (backend != null) {
            backend.stop();
        }
        if (hostSetting == null) {
            System.clearProperty(ServerHost.KEY);
        } else {
            System.setProperty(ServerHost.KEY, hostSetting);
        }
    }

    /** The back-end stand-in, with the server setting pointing every address at its one port. */
    protected void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(0);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + backend.getPort());
    }

    /**
     * Logs in with the password at the back end (PublicUtil.doLoginApp, as the log-in screen does), then
     * what LoginActivity.loginSuccess does: PublicUtil.doLogin (push start) and the H5 app.
     */
    protected void logIn(String phone, String password) throws Exception {
        final Object[] outcome = new Object[1];
        PublicUtil.doLoginApp(app, phone, password, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "ok";
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                outcome[0] = errorCode.getErrorMsg();
            }
        });
        waitUntil("log-in answer", () -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        HttpService.getInstance().resetHttp();
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PublicUtil.doLogin(loginScreen);
        openPage();
        loginScreen.finish();
    }

    /** A user whose log-in the app stored (as the log-in code does: the account's database, SP flags). */
    protected void loggedIn(String userId, String account) {
        User user = new User();
        user.setUserId(userId);
        user.setUserAccount(account);
        user.setUserName("resident");
        user.setLoginStatus("1");
        SPManager.getInstance(app).put("token", "token-" + userId);
        SPManager.getInstance(app).put("isLoginOffline", false);
        // agreed to the privacy dialog at the first start
        SPManager.getInstance(app).put("isAgreePolicy", true);
        MockLauncherApplicationAgent.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
    }

    /** PublicUtil.openApp as after log-in: the container's activity for the preset app, on screen. */
    protected H5Activity openPage() throws Exception {
        waitUntil("the preset app", () -> MPaaSNebula.getInstance().getApp(APP_ID) != null);
        PublicUtil.openApp(APP_ID, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(H5Activity.class, intent).setup();
        return page.get();
    }

    protected H5BridgeImpl bridge() {
        return (H5BridgeImpl) page.get().getPage().getBridge();
    }

    /** The page script's postNotification{name:'messageViewInit'} once its message view is ready. */
    protected void messageViewReady() {
        bridge().call("postNotification", "{\"name\":\"messageViewInit\"}", null);
        idle();
    }

    /** The param of each event of that name sent to the page. */
    protected List<JSONObject> webEvents(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : bridge().getWebEvents()) {
            if (name.equals(event.getString("name"))) {
                found.add(event.getJSONObject("param"));
            }
        }
        return found;
    }

    /** The MiPush service delivers a pass-through message to the app's receiver. */
    protected void miPushPassThrough(String title, String description, String content) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(title, description, content)));
        idle();
    }

    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user leaves the app: its screen goes to the background. */
    protected void toBackground() {
        page.pause().stop();
        assertTrue(!SPManager.getInstance(app).get("isAPPForeground", true));
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network and broker replies come on other threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        assertTrue(what, condition.call());
    }
}
