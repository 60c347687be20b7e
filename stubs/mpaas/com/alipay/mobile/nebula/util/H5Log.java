// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the container's log, written to logcat.
package com.alipay.mobile.nebula.util;

import android.util.Log;

public final class H5Log {
    private H5Log() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }
}
