package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.alipay.mobile.nebulacore.H5PageImpl;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Opens the community H5 app as the program does (the preset app installed by PresetAmrPipeline at
 * start, then PublicUtil.openApp) and calls its bridge as the page's script does.
 */
class H5PageOpener {
    static final String APP_ID = "20190321";
    ActivityController<H5Activity> controller;
    H5PageImpl page;

    H5PageImpl open() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor("the preset app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MPaaSNebula.getInstance().getApp(APP_ID) != null;
            }
        });
        PublicUtil.openApp(APP_ID, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(H5Activity.class, intent).setup();
        page = controller.get().getPage();
        return page;
    }

    H5BridgeImpl bridge() {
        return page.getBridge();
    }

    /** Calls the action; returns the answer it sent by the time the main looper is idle (null if none). */
    JSONObject call(String action, String params) {
        int before = bridge().getResults().size();
        bridge().call(action, params, null);
        shadowOf(Looper.getMainLooper()).idle();
        return bridge().getResults().size() > before ? bridge().getLastResult() : null;
    }

    /** Calls an action that answers from another thread and waits for its answer. */
    JSONObject callAndWait(String action, String params) throws Exception {
        final int before = bridge().getResults().size();
        bridge().call(action, params, null);
        waitFor(action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bridge().getResults().size() > before;
            }
        });
        return bridge().getLastResult();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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
}
