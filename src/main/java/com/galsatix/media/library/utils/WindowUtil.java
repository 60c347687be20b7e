/*
 * Single process-wide holder of the floating talk window. showWindow adds a SurfaceView at the top
 * end corner. Once its surface exists, it is handed to JsMediaManager.resetSurfaceView.
 * dismissWindow removes it again. floatView also serves as the shown flag, read by isShowing and
 * by the repeat guard in showWindow.
 */
package com.galsatix.media.library.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.galsatix.media.library.JsMediaManager;

/**
 * 对讲悬浮窗：一个 3:4 的视频窗口，显示时把它的 Surface 交给对讲 SDK，点击回调 onClick。
 */
public class WindowUtil {
    private static final WindowUtil instance = new WindowUtil();
    private WindowManager windowManager;
    private SurfaceView floatView;

    public static WindowUtil getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return floatView != null;
    }

    public void showWindow(Context context, View.OnClickListener onClick) {
        if (floatView != null) {
            return;
        }
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080-pixel-wide screen gives a window 360 wide and 360*4/3 = 480 high;
        // integer division rounds down.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 4 / 3,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        floatView = new SurfaceView(context.getApplicationContext());
        floatView.setOnClickListener(onClick);
        floatView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Guards against a surface callback arriving after dismissWindow cleared
                // floatView.
                if (floatView != null) {
                    JsMediaManager.getInstance().resetSurfaceView(floatView);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        windowManager.addView(floatView, params);
    }

    public void dismissWindow() {
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
        // Cleared even when nothing was added, which leaves the singleton ready for the next
        // showWindow.
        floatView = null;
    }
}
