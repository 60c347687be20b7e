/*
 * Serves local content to the H5 container. contains decides whether a URL is handled here, and
 * getResource opens it either from APK assets under www/ or from a file path resolved by
 * PublicUtil. URLs that contains does not claim are fetched over a plain URL stream instead. Both
 * paths take their context from MockLauncherApplicationAgent.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import android.content.Context;

import com.alipay.mobile.nebula.provider.H5ResProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 提供内部资源呈现给H5容器，如果为false，则交给外部判断
 */

public class H5ResProviderImpl implements H5ResProvider {
    private boolean isEbeiFile(String url) {
        Context context = MockLauncherApplicationAgent.getContext();
        if ("http://ebeiapp/icon_video.png".equals(url) || "http://ebeiapp/icon_audio.png".equals(url)) {
            return true;
        }
        // Only the URL is lowercased, so the prefix must already be lowercase to match.
        if (url.toLowerCase().contains(PublicUtil.getCordovaFilePrefix(context))) {
            return true;
        }
        if (url.toLowerCase().contains("ebeiapp" + "://")) {
            return true;
        }
        return false;
    }

    public static void register() {
        H5Utils.setProvider(H5ResProvider.class.getName(), new H5ResProviderImpl());
    }

    @Override
    public boolean contains(String sourceUrl) {
        Log.i("contains : sourceUrl = " + sourceUrl);
        if (isEbeiFile(sourceUrl)) {
            return true;
        }
        return false;
    }

    @Override
    public InputStream getResource(String sourceUrl) {
        // Unclaimed URLs are opened directly; an IOException is printed and yields null.
        if (!contains(sourceUrl)) {
            try {
                return new URL(sourceUrl).openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        Log.i("getResource : sourceUrl = " + sourceUrl);
        try {
            Context context = MockLauncherApplicationAgent.getContext();
            if ("http://ebeiapp/icon_video.png".equals(sourceUrl) || "http://ebeiapp/icon_audio.png".equals(sourceUrl)) {
                String assetPath = "www/" + sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1);
                return context.getAssets().open(assetPath);
            }
            if (sourceUrl.toLowerCase().contains(PublicUtil.getCordovaFilePrefix(context))) {
                // A null or empty resolved path returns null instead of opening a stream.
                String path = PublicUtil.getPathByCordovaFile(context, sourceUrl);
                if (StringUtil.isStringNullOrEmpty(path)) {
                    return null;
                }
                return new FileInputStream(path);
            }
            if (sourceUrl.toLowerCase().contains("ebeiapp" + "://")) {
                String assetPath = "www/" + sourceUrl.substring(sourceUrl.lastIndexOf(":") + 3);
                return context.getAssets().open(assetPath);
            }
        } catch (IOException e) {
            // Missing files return null without logging; other I/O errors are logged, and both
            // cases end in null.
            if (!(e instanceof FileNotFoundException))
                Log.e("Error occurred while loading a file (returning a 404).");
        }
        return null;
    }
}
