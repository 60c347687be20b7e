package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The H5 app opened as the program opens it (PublicUtil.openApp of the preset app, the container's
 * H5Activity), and calls into its bridge as the page makes them.
 */
class H5PageHarness {
    static final String APP_ID = "20190321";

    final Application app = RuntimeEnvironment.getApplication();
    final H5Activity activity;
    final H5BridgeImpl bridge;

    H5PageHarness() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        // PresetAmrPipeline installs the preset app on its own thread after onPostInit.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MPaaSNebula.getInstance().getApp(APP_ID) != null;
            }
        });
        PublicUtil.openApp(APP_ID, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        activity = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        bridge = activity.getPage().getBridge();
    }

    /** The page's AlipayJSBridge.call(action, params); waits for the first result it brings. */
    JSONObject call(String action, String params) throws Exception {
        int before = bridge.getResults().size();
        bridge.call(action, params, null);
        return awaitResult(before);
    }

    /** The n-th result the page got (from 0), waiting for it. */
    JSONObject awaitResult(final int n) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bridge.getResults().size() > n;
            }
        });
        return bridge.getResults().get(n);
    }

    /** The last event of that name sent to the page (its param), waiting for it. */
    JSONObject webEvent(final String name) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JSONObject> events = bridge.getWebEvents();
                for (int i = events.size() - 1; i >= 0 && found[0] == null; i--) {
                    if (name.equals(events.get(i).getString("name"))) {
                        found[0] = events.get(i).getJSONObject("param");
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the main looper (and lets background tasks work) until the condition holds, at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
