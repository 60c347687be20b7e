package com.talvifen.mPaaSDemo.launcher.util;

import android.os.Build;

import java.io.File;

/**
 * Root detection for the first-launch warning.
 */
public class RootUtils {

    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};

    /**
     * True when the build is signed with test keys or an su binary exists in one of the usual
     * places.
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
