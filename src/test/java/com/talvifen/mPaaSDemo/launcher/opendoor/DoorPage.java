package com.talvifen.mPaaSDemo.launcher.opendoor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.kingold.community.stub.DoorServer;
import com.talvifen.mPaaSDemo.launcher.nebula.PresetAmrPipeline;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community's H5 page opened as the program opens it, with the stand-in servers on one local
 * port; the page calls the bridge action openDoor and reads its answers.
 */
class DoorPage {
    static final String APP_ID = "20190321";

    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer server = new BackendServer();
    H5Activity activity;
    H5BridgeImpl bridge;

    DoorPage open(String... grantedPermissions) throws Exception {
        server.start(0);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
        DoorServer.reset();
        shadowOf(app).grantPermissions(grantedPermissions);
        new PresetAmrPipeline().run();
        PublicUtil.openApp(APP_ID, null);
        activity = Robolectric.buildActivity(H5Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        bridge = (H5BridgeImpl) activity.getPage().getBridge();
        return this;
    }

    void close() {
        System.clearProperty(ServerHost.KEY);
        server.stop();
    }

    void openDoor(String params) {
        bridge.call("openDoor", params, null);
    }

    /** Waits for the n-th answer (1-based) and returns it. */
    JSONObject answer(final int n) throws Exception {
        waitFor("answer " + n, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bridge.getResults().size() >= n;
            }
        });
        return bridge.getResults().get(n - 1);
    }

    /** Runs the main looper, with its clock, until the condition holds (timers and HTTP run on other threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The service the program asked to start last, checked to be the given one. */
    Intent startedService(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
