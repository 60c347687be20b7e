/*
 * Process-wide singleton that tracks live activities through lifecycle callbacks and derives app
 * state from them. It counts started activities to detect foreground and background transitions.
 * Entering the foreground cancels notifications, may restart MQTT and push, cancels any pending
 * restart and checks for Nebula app updates; leaving it stores the flag and broadcasts a
 * background action. A newer app version found by the update check schedules a process restart for
 * 120 seconds after the app is in the background. Alert dialogs are tracked by key in memory and
 * in shared preferences so they can be re-shown on the top activity. setApplication and
 * registerActivityLifecycleCallbacks must run before any tracking happens.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.nebula.activity.H5BaseActivity;
import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.mqtt.MQTTHelper;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushUtils;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ApplicationUtil {
    private String TAG = "ApplicationUtil";

    /**
     * Created lazily by getInstance and reset to null by clearInstance.
     */
    private static ApplicationUtil applicationUtil;
    private Application application;
    private Timer timer;
    /**
     * Dialogs by key. Each key also has a boolean preference and an entry in the comma-separated
     * "dialogKeys" preference.
     */
    private Map<String, CommonAlertDialog> dialogMap = new HashMap<>();
    private List mObjList;


    /**
     * Unregisters the callbacks before dropping the instance so the old callbacks stop recording
     * activities. The next getInstance builds a fresh object with empty lists and no application
     * set.
     */
    public static void clearInstance() {
        if(applicationUtil != null) {
            applicationUtil.unregisterActivityLifecycleCallbacks();
        }
        applicationUtil = null;
    }

    private void clearTimer() {
        if(timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static ApplicationUtil getInstance() {
        if(applicationUtil == null) {
            synchronized (ApplicationUtil.class) {
                if(applicationUtil == null) {
                    applicationUtil = new ApplicationUtil();
                }
            }
        }
        return applicationUtil;
    }

    /**
     * Cancelling the old timer first keeps at most one restart pending. After 120 * 1000 ms = 120
     * s, the task runs on the timer's thread: it finishes the tracked activities, broadcasts the
     * exit action, kills the other processes and restarts this one.
     */
    private void restartProcess(final Context context) {
        clearTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("updateAllApps : It's time to restartApp now");
                exit();
                Intent i = new Intent("com.kingold.community.ACTION_EXIT_APP");
                context.sendBroadcast(i);
                PublicUtil.killAllOtherProcess(context);
                PublicUtil.restartProcess();
            }
        }, 120 * 1000);
    }

    private void updateAllApps(final Context context) {
        // The version is read before the update starts so that onResult can compare it with the
        // version read afterwards for the same app id.
        final H5AppProvider h5AppProvider = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());
        final String lastVersion = h5AppProvider.getVersion("20190321");
        MPaaSNebula.getInstance().startUpdateAllApp(new MPaaSNebula.NebulaAppReady() {
            @Override
            public void onReady(String appId, boolean isBuildIn) {
                android.util.Log.i(TAG, "onReady " + appId + isBuildIn);
                LoggerFactory.getTraceLogger().info(TAG, "onReady " + appId + isBuildIn);
            }

            @Override
            public void onResult(final boolean isSuccess, boolean platformHasNewVersion) {
                android.util.Log.i(TAG, "onResult " + isSuccess + "," + platformHasNewVersion);
                LoggerFactory.getTraceLogger().info(TAG, "onResult " + isSuccess + "," + platformHasNewVersion);

                String appVersion = h5AppProvider.getVersion("20190321");
                android.util.Log.i(TAG, "onResult : appVersion = " + appVersion + ", lastVersion = " + lastVersion);
                // A restart happens only on success, with both versions present and the new one
                // ranking higher by StringUtil.compareTo. A missing version before or after the
                // update skips the restart.
                if(isSuccess && !StringUtil.isStringNullOrEmpty(appVersion)
                        && !StringUtil.isStringNullOrEmpty(lastVersion)
                        && StringUtil.compareTo(appVersion, lastVersion) > 0) {
                    // The flag defaults to foreground when it was never stored, so the restart
                    // then waits for a background broadcast.
                    boolean isAppForground = SPManager.getInstance(context).get("isAPPForeground", true);
                    if(!isAppForground) {
                        Log.i("updateAllApps : it is in background, just restart process");
                        restartProcess(context);
                    } else {
                        // 应用在前台时，等进入后台后再重启进程
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.kingold.community.APP_BACKGROUND_ACTION");
                        // The receiver unregisters itself after its first broadcast, so one update
                        // schedules at most one restart.
                        context.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                String action = "";
                                if (intent != null) {
                                    action = intent.getAction();
                                }
                                Log.i("updateAllApps : restartApp action ", action);
                                if("com.kingold.community.APP_BACKGROUND_ACTION".equals(action)) {
                                    restartProcess(context);
                                }
                                context.unregisterReceiver(this);
                            }

                        }, intentFilter);
                    }
                }
            }

            @Override
            public void prepare(H5AppInstallStep step, String appId) {
                android.util.Log.i(TAG, "prepare " + step + appId);
                LoggerFactory.getTraceLogger().info(TAG, "prepare " + step + appId);
            }
        });
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    /**
     * Walks from the newest entry down so the top activity finishes first. finish only requests
     * destruction, so entries leave the list later, through onActivityDestroyed.
     */
    public void exit() {
        try {
            for(int i = mActivitys.size() - 1; i >= 0; i--) {
                Activity activity = mActivitys.get(i);
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Activity getActivityByName(String className) {
        try {
            // The loop starts at size - 2, so the newest entry is never returned; with one or no
            // activity the result is null.
            for(int i = mActivitys.size() - 2; i >= 0; i--) {
                Activity activity = mActivitys.get(i);
                String name = activity.getClass().getName();
                if (activity != null && name.equals(className)) {
                    return activity;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public int getActivityCount() {
        return mActivitys.size();
    }

    public <T> List<T> getObjList(Class<T> clazz) {
        return (List<T>)mObjList;
    }

    /**
     * The list is in creation order, so the last entry is the most recently created live activity.
     */
    public Activity getTopActivity() {
        if(mActivitys.size() == 0) return null;
        return mActivitys.get(mActivitys.size() - 1);
    }

    /**
     * Returns the newest H5BaseActivity, or the top activity when there is none.
     */
    public Activity getTopH5Activity() {
        if(mActivitys.size() == 0) return null;
        int top = mActivitys.size() - 1;
        for(int i = mActivitys.size() - 1; i > -1; i--) {
            Activity activity = mActivitys.get(i);
            if(activity instanceof H5BaseActivity) {
                top = i;
                break;
            }
        }
        return mActivitys.get(top);
    }

    public boolean isActivityTop(String className) {
        if(mActivitys.size() == 0) return false;
        try {
            Activity activity = getTopActivity();
            String name = activity.getClass().getName();
            if (activity != null && name.equals(className)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isAppAlive() {
        return mActivitys.size() > 0;
    }

    public void registerActivityLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public void removeActivityIfNeed(String className) {
        try {
            Activity activity = getActivityByName(className);
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the map, then deletes the preference of each key listed in "dialogKeys" and finally
     * the list itself.
     */
    public void removeAllDialog(Context context) {
        dialogMap.clear();
        String dialogKeys = SPManager.getInstance(context).get("dialogKeys", null);
        if(!StringUtil.isStringNullOrEmpty(dialogKeys)) {
            String[] keys = dialogKeys.split(",");
            for(String key : keys) {
                SPManager.getInstance(context).remove(key);
            }
            SPManager.getInstance(context).remove("dialogKeys");
        }
    }

    public void removeDialog(Context context, String key) {
        SPManager.getInstance(context).remove(key);
        dialogMap.remove(key);
        String dialogKeys = SPManager.getInstance(context).get("dialogKeys", null);
        if(!StringUtil.isStringNullOrEmpty(dialogKeys)) {
            // The lookbehind anchors the match at a list boundary: removing "b" from "a,b,ab,"
            // gives "a,ab,", leaving "ab," untouched.
            dialogKeys = dialogKeys.replaceAll("(?<=^|,)" + Pattern.quote(key) + ",", "");
            SPManager.getInstance(context).put("dialogKeys", dialogKeys);
        }
    }

    /**
     * Walks down from the top, finishing each non-matching activity until the match is found and
     * returned. With no match, every tracked activity is finished and null is returned.
     */
    public Activity setActivityToTop(String className) {
        try {
            for(int i = mActivitys.size() - 1; i >= 0; i--) {
                Activity activity = mActivitys.get(i);
                String name = activity.getClass().getName();
                if (activity != null && name.equals(className)) {
                    return activity;
                } else {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public ApplicationUtil setApplication(Application application) {
        this.application = application;
        // Returns the singleton field rather than this; these are the same object when the call is
        // reached through getInstance.
        return applicationUtil;
    }

    public void setDialog(Context context, String key, CommonAlertDialog commonAlertDialog) {
        SPManager.getInstance(context).put(key, true);
        dialogMap.put(key, commonAlertDialog);
        String dialogKeys = StringUtil.getDefaultString(SPManager.getInstance(context).get("dialogKeys", null));
        // Appends "key," without checking for an existing entry, so setting the same key twice
        // lists it twice.
        dialogKeys += key + ",";
        SPManager.getInstance(context).put("dialogKeys", dialogKeys);
    }

    public <T> void setObjList(List<T> objList) {
        this.mObjList = null;
        this.mObjList = objList;
    }

    public void unregisterActivityLifecycleCallbacks() {
        try {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filled in onActivityCreated and emptied in onActivityDestroyed.
     */
    private List<Activity> mActivitys = new ArrayList<Activity>();
    /**
     * Number of started but not yet stopped activities; 0 means the app is in the background.
     */
    private int activityAount = 0;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            addActivity(activity);
            if(activity instanceof H5BaseActivity) {
                PublicUtil.checkVersion(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first start after the count reached 0 marks a return to the foreground.
            if(activityAount == 0) {
                Log.i("APP重新进入前台");
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                boolean isLoginOffline = SPManager.getInstance(activity).get("isLoginOffline", true);
                boolean isLoginSuccess = SPManager.getInstance(activity).get("isLoginSuccess", false);
                // MQTT and push restart only when the stored login flags show the user as not
                // offline and logged in.
                if(!isLoginOffline && isLoginSuccess) {
                    Log.i("MQTT正在登录");
                    MQTTHelper.startWork(activity);
                    PushUtils.startPushService(activity);
                }
                // Drops a restart that was scheduled while the app was in the background, and a
                // fresh update check runs.
                clearTimer();
                updateAllApps(application);
            }
            SPManager.getInstance(activity).put("isAPPForeground", true);
            activityAount++;
            // 遍历键的副本，removeDialog 会修改 dialogMap
            Iterator<String> it = new ArrayList<String>(dialogMap.keySet()).iterator();
            while(it.hasNext()) {
                String key = it.next();
                // A key whose preference flag is false is removed from the map and from
                // "dialogKeys"; otherwise its dialog may be moved to the top activity.
                boolean showDialog = SPManager.getInstance(activity).get(key, false);
                if(showDialog) {
                    CommonAlertDialog commonAlertDialog = dialogMap.get(key);
                    // Only a dialog bound to a different activity is cloned onto the current top
                    // activity. The old dialog is dismissed and the clone is stored under the same
                    // key.
                    if(commonAlertDialog != null && commonAlertDialog.getActivityContext() != getTopActivity()) {
                        CommonAlertDialog cloneDialog = commonAlertDialog.getClone(getTopActivity());
                        ViewUtil.dismissDialog(commonAlertDialog);
                        dialogMap.put(key, cloneDialog);
                        ViewUtil.showAlertDialog(cloneDialog);
                    }
                } else {
                    removeDialog(activity, key);
                }
            }
            if(activity instanceof H5BaseActivity) {
                try {
                    KeyboardUtils.fixAndroidBug5497(activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The clamp keeps the count from going negative when a stop arrives without a matching
            // start.
            --activityAount;
            if(activityAount < 0) {
                activityAount = 0;
            }
            if(activityAount == 0 ) {
                Log.i("APP进入后台");
                SPManager.getInstance(activity).put("isAPPForeground", false);
                // This broadcast is what the one-shot receiver registered by updateAllApps waits
                // for before it schedules a restart.
                Intent intent = new Intent("com.kingold.community.APP_BACKGROUND_ACTION");
                activity.sendBroadcast(intent);
                boolean isExit = SPManager.getInstance(activity).get("isAPPExit", false);
                // The warning toast is skipped when "isAPPExit" is set.
                if(!isExit) {
                    ViewUtil.toastMsg(activity, String.format("您当前已离开%s，请谨慎操作", activity.getString(R.string.ebei_app_name)));
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    };
}
