/*
 * Turns a JSON push message into a JsMediaClient video call and brings the app to the front.
 * doOpenGalsaTixSDK drops the message when a call is already active, when it has no time field or
 * when it is more than a minute old. Otherwise it builds a LotEntity, UserInfo and VideoOptions
 * from the message fields and fixed settings, then shows the talk view on the top activity.
 * doCloseGalsaTixSDK ends an active call. setTopApp uses isRunningForeground to do nothing when
 * the app is already in front; otherwise it moves the app's task forward.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.galsatix.media.library.JsMediaClient;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.options.VideoOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 捷顺SDK工具类
 */
public class GalsaTixUtil {

    /**
     * Does nothing when no call is active, so it can be called at any time.
     */
    public static void doCloseGalsaTixSDK() {
        boolean isTalking = JsMediaClient.isTalking();
        if (isTalking) {
            JsMediaClient.finishCallView();
        }
    }

    /**
     * 开启捷顺SDK
     */
    public static void doOpenGalsaTixSDK(String msg) {
        if (CommonUtil.isStringNullOrEmpty(msg)) {
            return;
        }
        try {
            boolean isTalking = JsMediaClient.isTalking();
            // An active call always wins: a new message never replaces it.
            if (isTalking) {
                return;
            }
            JSONObject jsonObject = new JSONObject(msg);
            String time = jsonObject.optString("time");
            if (CommonUtil.isStringNullOrEmpty(time)) {
                return;
            }
            String currentTime = TimeUtil.getCurrentTime();
            long diffTime = TimeUtil.calculateDiffTime(time, currentTime, "millis");
            // The TimeUtil difference is in milliseconds and is compared with 60000, so a
            // difference of 90000 drops the message and one of 30000 lets it through.
            if (diffTime > 60000) {
                Log.i("GalsaTixUtil", "消息超过一分钟不再打开sdk");
                return;
            }
            String speakId = jsonObject.optString("speakId");
            String subsystemCode = jsonObject.optString("subsystemCode");
            String eventId = jsonObject.optString("eventId");
            String personId = jsonObject.optString("personId");
            // optString returns an empty string for a missing key, so the first entry of personIds
            // is used instead, and personId stays empty when both are absent.
            if (CommonUtil.isStringNullOrEmpty(personId)) {
                JSONArray personIds = jsonObject.optJSONArray("personIds");
                if (null != personIds && personIds.length() > 0) {
                    personId = personIds.getString(0);
                }
            }
            StringBuffer strBuf = new StringBuffer();
            JSONArray scenarios = jsonObject.optJSONArray("scenarios");
            // Only the first scenario is passed on; a missing or empty array gives an empty
            // scenarios string.
            if (null != scenarios && scenarios.length() > 0) {
                strBuf.append(scenarios.getString(0));
            }
            LotEntity lotEntity = new LotEntity();
            lotEntity.setEventId(eventId);
            lotEntity.setPersonId(personId);
            lotEntity.setScenarios(strBuf.toString());
            lotEntity.setSubsystemCode(subsystemCode);
            UserInfo userInfo = new UserInfo();

            userInfo.setCno("YOUR_ACCOUNT_NO");
            userInfo.setUsr("YOUR_ACCOUNT_NO");
            userInfo.setPsw("YOUR_PASSWORD");
            userInfo.setPassKey("sign");

            VideoOptions options = new VideoOptions.Builder()
                    .setIp("203.0.113.10")
                    .setPort(10989)
                    .setSpreakId(speakId)
                    .setLotEntity(lotEntity)
                    .setUserInfo(userInfo)
                    .setIsCall(true)
                    .setBaseUrl("http://media.example:18280")
                    .build();
            JsMediaClient.showTalkView(ApplicationUtil.getInstance().getTopActivity(), options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断App是否是运行状态
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的进程
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : taskList) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Matching is by the process name from ApplicationInfo, so only the app's main
                // process counts, and only when it has foreground importance.
                if (runningProcess.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * App切换到前台
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void setTopApp(Context context) {
        if (isRunningForeground(context)) {//App已经处于前台，直接return
            return;
        }
        //获取ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 tasks and moves the first one whose top activity belongs to this
        // package; MOVE_TASK_WITH_HOME also places the home screen just below it.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo aInfo : taskList) {
            if (aInfo.topActivity.getPackageName().equals(context.getPackageName())) {//找到task
                am.moveTaskToFront(aInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
    }
}
