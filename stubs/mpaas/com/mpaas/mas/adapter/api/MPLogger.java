// Stand-in for the mPaaS analytics adapter (not served by any registry): the behaviour log, written to logcat.
package com.mpaas.mas.adapter.api;

import android.util.Log;

public final class MPLogger {
    private static final String TAG = "MPLogger";
    private static volatile String userId;
    private static volatile boolean autoLog;

    private MPLogger() {
    }

    public static void reportClientLaunch() {
        Log.i(TAG, "clientLaunch userId=" + userId);
    }

    /** From now on page and click events are logged too. */
    public static void enableAutoLog() {
        autoLog = true;
        Log.i(TAG, "autoLog on");
    }

    public static void reportUserLogin(String id) {
        setUserId(id);
        Log.i(TAG, "userLogin userId=" + id);
    }

    /** The user the following log lines belong to; null after logout. */
    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isAutoLog() {
        return autoLog;
    }
}
