// Stand-in for the mPaaS framework (not served by any registry): the Quinoxless ("native AAR") start.
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.H5ServiceImpl;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

/** setup() is called from Application.attachBaseContext, init() from Application.onCreate. */
public final class QuinoxlessFramework {
    private static IInitCallback callback;

    private QuinoxlessFramework() {
    }

    /** A new Application (process) starts with no open pages. */
    public static void setup(Application application, IInitCallback initCallback) {
        LauncherApplicationAgent.attach(application);
        H5ServiceImpl.getInstance().reset();
        callback = initCallback;
    }

    /** Starts the framework: the container's own app provider is registered, then onPostInit runs. */
    public static void init() {
        if (LauncherApplicationAgent.getInstance() == null) {
            throw new IllegalStateException("QuinoxlessFramework.setup was not called");
        }
        H5Utils.setProvider(H5AppProvider.class.getName(), new H5AppProvider() {
            @Override
            public String getVersion(String appId) {
                JSONObject app = MPaaSNebula.getInstance().getApp(appId);
                return app == null ? null : app.getString("version");
            }
        });
        if (callback != null) {
            callback.onPostInit();
        }
    }
}
