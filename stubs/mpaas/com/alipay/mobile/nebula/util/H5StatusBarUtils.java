// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the status-bar helpers for a page drawn under the status bar.
package com.alipay.mobile.nebula.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class H5StatusBarUtils {
    private H5StatusBarUtils() {
    }

    /** A status bar colour can be set from API 21 on. */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** The platform's status bar height in pixels, 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lays the window out under the status bar and paints the status bar in color. */
    public static void setTransparentColor(Activity activity, int color) {
        if (!isSupport()) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
