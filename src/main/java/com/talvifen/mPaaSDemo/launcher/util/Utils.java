package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application for helpers that run without a context of their own. init must run first,
 * from Application.onCreate.
 */
public class Utils {

    private static Application sApplication;

    public static void init(Context context) {
        sApplication = (Application) context.getApplicationContext();
    }

    public static Application getApp() {
        if (sApplication == null) {
            throw new IllegalStateException("Utils.init has not been called");
        }
        return sApplication;
    }
}
