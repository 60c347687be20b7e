/*
 * Helpers for permissions and process state. Overlay permission is checked directly or requested
 * through the system settings screen. While that screen is open, the caller's listener waits in a
 * static field until the activity forwards its result to onActivityResult. Record-audio permission
 * is requested through the runtime dialog when missing. isBackgroundNew reads foreground state
 * from the running process list.
 */
package com.galsatix.media.library.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

/**
 * 悬浮窗、录音权限与前后台判断。
 */
public class RomUtils {
    /**
     * Request code that links the settings screen's result back to pendingListener in
     * onActivityResult.
     */
    private static final int REQUEST_FLOAT_WINDOW = 0x6A1;
    private static final int REQUEST_RECORD_AUDIO = 0x6A2;
    /**
     * Holds at most one waiting listener. A second applyPermission call before the result arrives
     * replaces the first.
     */
    private static OnSuspensionPermissionListener pendingListener;

    public interface OnSuspensionPermissionListener {
        void onPermissionGranted();
    }

    /**
     * 是否可以显示悬浮窗（Android 6.0 以下安装时即授予）。
     */
    public static boolean checkFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 打开系统的悬浮窗授权页；用户返回后（onActivityResult）回调 listener，由调用方再检查权限。
     */
    public static void applyPermission(Activity activity, OnSuspensionPermissionListener listener) {
        if (checkFloatWindowPermission(activity)) {
            // Already granted, so the listener runs synchronously and no settings screen opens.
            listener.onPermissionGranted();
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_FLOAT_WINDOW);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FLOAT_WINDOW && pendingListener != null) {
            OnSuspensionPermissionListener listener = pendingListener;
            // Cleared before the call, so a listener that calls applyPermission again can park a
            // new one.
            pendingListener = null;
            listener.onPermissionGranted();
        }
    }

    /**
     * 没有录音权限时向用户申请。返回当前是否已有权限。
     */
    public static boolean checkRecordAudio(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives later in the activity's permission callback, so false only
        // means not granted yet.
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        return false;
    }

    /**
     * 本进程不在前台（没有可见界面）时为 true。
     */
    public static boolean isBackgroundNew(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A process matches by pid or by a process name equal to the package name.
                if (info.pid == Process.myPid() || context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A missing process list or no matching entry counts as background.
        return true;
    }
}
