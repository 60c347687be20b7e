/*
 * Turns a File into a Uri for the H5 container. On API 24 and above it builds a content Uri
 * through the support FileProvider, using the application context and the authority from
 * PublicUtil. Below that it builds a plain file Uri. Any exception is printed and yields null.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.File;

public class H5NebulaFileProviderImpl implements H5NebulaFileProvider {

    private static Uri getUriForFileImpl(File file) {
        // FileProvider.getUriForFile throws if the file lies outside the roots configured for that
        // authority, which the public method catches.
        return Build.VERSION.SDK_INT >= 24 ?
                FileProvider.getUriForFile(LauncherApplicationAgent.getInstance().getApplicationContext(),
                        PublicUtil.getFileProviderAuthority(),
                        file)
                : Uri.fromFile(file);
    }

    @Override
    public Uri getUriForFile(File file) {
        try {
            return getUriForFileImpl(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the conversion threw, so callers must handle a null Uri.
        return null;
    }

}
