// Stand-in for the mPaaS Nebula adapter (not served by any registry): preset offline apps and their update.
package com.mpaas.nebula.adapter.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MPaaSNebula {
    private static final String TAG = "MPaaSNebula";
    private static final MPaaSNebula INSTANCE = new MPaaSNebula();
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();

    /** The answer to startUpdateAllApp. */
    public interface NebulaAppReady {
        void onReady(String appId, boolean isBuildIn);

        void onResult(boolean isSuccess, boolean platformHasNewVersion);

        void prepare(H5AppInstallStep step, String appId);
    }

    public static MPaaSNebula getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the app list (the "data" array of app_id, version, vhost, main_url, ...) from the asset
     * jsonAssetName and installs each given package whose app it names: the package (a zip in the
     * assets) is unpacked to files/nebulaInstallApps/&lt;appId&gt;/&lt;version&gt;/ and the app is recorded
     * with the version, the file and that folder ("install_path"), so that H5Service.startPage
     * opens its entry page from there.
     */
    public void loadOffLineNebula(Context context, String jsonAssetName, MPNebulaOfflineInfo... infos) {
        JSONArray data;
        try (InputStream in = context.getAssets().open(jsonAssetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            data = JSON.parseObject(out.toString("UTF-8")).getJSONArray("data");
        } catch (Exception e) {
            Log.e(TAG, "cannot read preset app list " + jsonAssetName, e);
            return;
        }
        for (MPNebulaOfflineInfo info : infos) {
            JSONObject app = null;
            for (int i = 0; data != null && i < data.size(); i++) {
                if (info.getAppId().equals(data.getJSONObject(i).getString("app_id"))) {
                    app = (JSONObject) data.getJSONObject(i).clone();
                }
            }
            if (app == null) {
                Log.e(TAG, "app " + info.getAppId() + " is not in " + jsonAssetName);
                continue;
            }
            File dir = new File(context.getFilesDir(), "nebulaInstallApps/" + info.getAppId() + "/" + info.getVersion());
            try {
                unzip(context.getAssets().open(info.getOfflinePackageName()), dir);
            } catch (IOException e) {
                Log.e(TAG, "cannot install " + info.getOfflinePackageName(), e);
                continue;
            }
            app.put("version", info.getVersion());
            app.put("package", info.getOfflinePackageName());
            app.put("install_path", dir.getAbsolutePath());
            apps.put(info.getAppId(), app);
        }
    }

    private static void unzip(InputStream asset, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(asset)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File f = new File(dir, e.getName());
                if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the package: " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** The installed app's record (app_id, version, vhost, main_url, package, ...), or null. */
    public JSONObject getApp(String appId) {
        return appId == null ? null : apps.get(appId);
    }

    /**
     * The stand-in has no release platform to ask, so every installed app is ready as it is and no
     * newer version is reported.
     */
    public void startUpdateAllApp(NebulaAppReady ready) {
        for (String appId : apps.keySet()) {
            ready.prepare(H5AppInstallStep.PREPARE, appId);
            ready.onReady(appId, true);
        }
        ready.onResult(true, false);
    }
}
