package com.kingold.community.wxapi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat side of the tests: WeChat's answers delivered to the app the way the SDK's channel
 * delivers them, a WeChat install on the test device, the requests the app hands the SDK, and the
 * back-end stand-in behind the server setting.
 */
public final class WeChatTestSupport {
    public static final String APP_ID = "20190321";
    /** Where the test device's WeChat takes pay requests (named in its manifest meta-data). */
    public static final String WECHAT_PAY_ENTRY = MMessageActV2.MM_MSG_ENTRY_CLASS_NAME;

    public final Application app = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    private String savedHost;

    public WeChatTestSupport() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // Robolectric keeps static state between the tests of a class: start as a new process does
        setStatic(WeiXinUtil.class, "mWeiXinUtil", null);
        setStatic(SPManager.class, "manager", null);
        setStatic(HttpService.class, "mHttpService", null);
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

    /** Starts the back-end stand-in and points the server setting at its port. */
    public BackendServer startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(0);
        savedHost = System.getProperty(ServerHost.KEY);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + backend.getPort());
        return backend;
    }

    public void stopBackend() {
        if (backend == null) {
            return;
        }
        if (savedHost == null) {
            System.clearProperty(ServerHost.KEY);
        } else {
            System.setProperty(ServerHost.KEY, savedHost);
        }
        backend.stop();
    }

    /**
     * WeChat's answer as WeChat sends it: the response's bundle (resp.toBundle) plus WeChat's token,
     * through the SDK's channel (MMessageActV2, which adds the sender package and checksum) from
     * WeChat's package to the app's entry activity; runs that activity with the intent.
     */
    public <T extends Activity> T deliverFromWeChat(Class<T> entry, BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.launchMode = 1;
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        Intent delivered = nextStarted(entry.getName());
        assertNotNull(delivered);
        T activity = Robolectric.buildActivity(entry, delivered).setup().get();
        idle();
        return activity;
    }

    /** The next activity started towards that class (others started before it are passed over), or null. */
    public Intent nextStarted(String className) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Waits for an activity started towards that class; its intent, or null if none came in 10 s. */
    public Intent awaitStarted(String className) throws Exception {
        Intent found = null;
        for (long end = System.currentTimeMillis() + 10000; found == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            found = nextStarted(className);
        }
        return found;
    }

    /** A WeChat install on the test device: WeChat's package signed with the certificate the SDK checks for. */
    public void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY);
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** From now on, each request the app hands WeChat's SDK (which still answers it). */
    public static List<BaseReq> recordRequests() throws Exception {
        WeiXinUtil.getInstance();
        Field field = WeiXinUtil.class.getDeclaredField("api");
        field.setAccessible(true);
        final IWXAPI sdk = (IWXAPI) field.get(null);
        final List<BaseReq> requests = new CopyOnWriteArrayList<>();
        field.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if ("sendReq".equals(method.getName())) {
                requests.add((BaseReq) args[0]);
            }
            try {
                return method.invoke(sdk, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
        return requests;
    }

    /** The community's H5 app opened as the program opens it; its bridge. */
    public H5BridgeImpl openH5App() throws Exception {
        await(() -> MPaaSNebula.getInstance().getApp(APP_ID) != null);
        PublicUtil.openApp(APP_ID, null);
        Intent started = nextStarted(H5Activity.class.getName());
        assertNotNull(started);
        H5Activity page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        return (H5BridgeImpl) page.getPage().getBridge();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network calls answer on other threads), at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Keeps the request type visible in assertion messages. */
    public static <T extends BaseReq> T only(List<BaseReq> requests, Class<T> type) {
        assertTrue("one request: " + requests, requests.size() == 1 && type.isInstance(requests.get(0)));
        return type.cast(requests.get(0));
    }
}
