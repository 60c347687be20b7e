// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the container service.
package com.alipay.mobile.nebulacore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class H5ServiceImpl implements H5Service {
    static final String EXTRA_SESSION = "h5SessionId";
    static final String EXTRA_URL = "h5Url";
    private static final String TAG = "H5Service";
    private static final H5ServiceImpl INSTANCE = new H5ServiceImpl();
    /** Plugin class name → the actions it was registered for. */
    private static final Map<String, List<String>> PLUGINS = new ConcurrentHashMap<>();

    private final List<H5PageImpl> pages = new CopyOnWriteArrayList<>();
    private final Map<Integer, H5Bundle> starting = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger();

    public static H5ServiceImpl getInstance() {
        return INSTANCE;
    }

    public static void registerPlugin(String className, String[] events) {
        PLUGINS.put(className, Arrays.asList(events));
    }

    static Map<String, List<String>> plugins() {
        return PLUGINS;
    }

    @Override
    public H5Page getTopH5Page() {
        int n = pages.size();
        return n == 0 ? null : pages.get(n - 1);
    }

    /**
     * The page's address: "url" (absolute, or relative to the app's vhost), else the entry page
     * (vhost + main_url) of the installed app "appId"; "query" (JSON object) is added as a query string.
     * An address under the vhost of an unpacked app is its file in the app's install folder.
     */
    @Override
    public boolean startPage(MicroApplication app, H5Bundle bundle) {
        Bundle params = bundle.getParams();
        String url = resolveUrl(params);
        if (url == null) {
            Log.e(TAG, "startPage: no page for appId=" + params.getString(H5Param.APP_ID)
                    + " url=" + params.getString(H5Param.URL));
            return false;
        }
        int session = sessions.incrementAndGet();
        starting.put(session, bundle);
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Intent intent = new Intent(context, H5Activity.class).putExtras(params)
                .putExtra(EXTRA_SESSION, session).putExtra(EXTRA_URL, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    static String resolveUrl(Bundle params) {
        String url = params.getString(H5Param.URL);
        JSONObject app = MPaaSNebula.getInstance().getApp(params.getString(H5Param.APP_ID));
        if (url == null || url.isEmpty()) {
            url = app == null ? null : app.getString("main_url");
        }
        if (url == null || url.isEmpty()) {
            return null;
        }
        String vhost = app == null ? null : app.getString("vhost");
        if (Uri.parse(url).getScheme() == null) {
            if (vhost == null) {
                return null;
            }
            url = vhost.replaceAll("/+$", "") + (url.startsWith("/") ? "" : "/") + url;
        }
        String installPath = app == null ? null : app.getString("install_path");
        if (installPath != null && vhost != null && url.startsWith(vhost.replaceAll("/+$", "") + "/")) {
            Uri u = Uri.parse(url);
            url = Uri.fromFile(new File(installPath, u.getPath())).buildUpon().encodedQuery(u.getEncodedQuery())
                    .encodedFragment(u.getEncodedFragment()).build().toString();
        }
        String query = params.getString("query");
        if (query != null && !query.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> e : JSON.parseObject(query).entrySet()) {
                builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            url = builder.build().toString();
        }
        return url;
    }

    /** The bundle (with its listeners) that startPage gave the session; null if it is gone. */
    H5Bundle takeBundle(int session) {
        return starting.remove(session);
    }

    public void reset() {
        pages.clear();
        starting.clear();
    }

    void addPage(H5PageImpl page) {
        pages.add(page);
    }

    void removePage(H5PageImpl page) {
        pages.remove(page);
    }
}
