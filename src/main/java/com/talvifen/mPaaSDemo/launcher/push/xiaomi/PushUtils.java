/*
 * Posts system notifications for incoming push payloads and manages the push channel. receivePush
 * drops a payload whose body messageId is already in NotificationDao, copies the body fields into
 * a Bundle, and posts a notification whose tap goes to AJNotificationReceiver. sendMyStateUrl
 * binds or unbinds this device with the server using registration data kept in shared preferences.
 * startPushService and stopPushService pick Huawei push on Huawei devices and Xiaomi push
 * elsewhere.
 */
package com.talvifen.mPaaSDemo.launcher.push.xiaomi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.domain.NotificationInfo;
import com.talvifen.mPaaSDemo.launcher.domain.dao.NotificationDao;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;
import com.talvifen.mPaaSDemo.launcher.push.huawei.HWPushUtil;
import com.talvifen.mPaaSDemo.launcher.receiver.AJNotificationReceiver;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * When false, every device takes the Xiaomi branch.
     */
    private static boolean IS_PUSH_SUPPORT_HUAWEI = true;

    /**
     * Casting milliseconds to int keeps only the low 32 bits, so the seed may be negative, and
     * incrementAndGet wraps on overflow.
     */
    private static final AtomicInteger sNextRequestCode = new AtomicInteger((int) System.currentTimeMillis());


    public static void receivePush(Context context, String pushMsg) {

        String title, content, body;
        title = content = "";
        // Expects a JSON string with an optional "body" object, and messageId is read from inside
        // that body.
        body = StringUtil.encodeMessageToString(pushMsg, "body");
        String messageId = StringUtil.encodeMessageToString(body, "messageId");
        // A payload without a messageId skips the duplicate check and is never stored. Example: a
        // second push with messageId "m1" finds the record saved by the first and returns before
        // any notification is posted.
        if (!StringUtil.isStringNullOrEmpty(messageId)) {

            NotificationDao notificationDao = NotificationDao.getInstance();
            NotificationInfo notificationInfo = notificationDao.getNotification(messageId);
            if (notificationInfo == null || StringUtil.isStringNullOrEmpty(notificationInfo.getMessageId())) {

                notificationInfo = new NotificationInfo();

                notificationInfo.setMessageId(messageId);
                notificationInfo.setBody(body);
                notificationInfo.setReceiveTime(TimeUtil.getCurrentTime());
                notificationDao.insert(notificationInfo);

            } else {
                return;
            }
        }

        Bundle extrasBundle = new Bundle();


        // Every body field becomes a string extra, with nested values kept as their JSON text. If
        // parsing fails, title and content stay empty and the notification is still posted.
        try {
            JSONObject json = new JSONObject(pushMsg);
            title = json.optString("title");
            content = json.optString("content");
            String bodyString = json.optString("body");
            if (!StringUtil.isStringNullOrEmpty(bodyString)) {

                JSONObject bodyJSON = new JSONObject(bodyString);
                Iterator<String> itr = bodyJSON.keys();
                while (itr.hasNext()) {
                    String key = itr.next();

                    extrasBundle.putString(key, bodyJSON.optString(key));
                }
            }


        } catch (Exception e) {
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push takes the next value of a counter seeded from the clock. It is also the
        // notification id, so each notification keeps its own intent.
        int requestCode = sNextRequestCode.incrementAndGet();
        // The tap goes to AJNotificationReceiver with the body fields under the "pushMsg" extra.
        // Each push's distinct request code keeps its extras in its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite another push's extras.
        Intent notifyIntent = new Intent(context, AJNotificationReceiver.class);
        notifyIntent.setAction("NEBULANOTIFY_pushService");
        notifyIntent.putExtra("pushMsg", extrasBundle);
        PendingIntent pendingNotifyIntent = PendingIntent.getBroadcast(context, requestCode, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification = PublicUtil.getNotification(title, content, pendingNotifyIntent, requestCode).build();
        manager.notify(requestCode, notification);

    }


    /**
     * State "0" sends doBindPush and any other value sends doUnBindPush, with headers generated
     * from the same params. Success is only logged and errors are ignored.
     */
    public static void sendMyStateUrl(Context context, final String state) {
        Map<String, String> params = sendMyStateUrlParams(state);

        HttpService httpService = HttpService.getInstance();
        HttpCommonServiceRx jsonHttpService = httpService.getRxGsonRetrofit().create(HttpCommonServiceRx.class);

        httpService.executeHttp(context, "0".equals(state)
                ? jsonHttpService.doBindPush(params, HttpService.generateHeaders(params))
                : jsonHttpService.doUnBindPush(params, HttpService.generateHeaders(params)), new HttpListener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {

                Log.i("pushservice", "sendMyStateUrl : result = " + result);

            }

            @Override
            public void onError(EbeiErrorCode errorInfo) {

            }
        }, String.class, false);
        Log.i("pushservice", "state = " + state);

    }

    /**
     * Wraps all fields as JSON text under the single key "message". Example: state "0" gives bind
     * "1", and any other state gives bind "0". Channel id and style are empty strings until
     * stored. If a put throws, the fields added so far are still sent.
     */
    private static Map<String, String> sendMyStateUrlParams(String state) {

        MockLauncherApplicationAgent.getUserAccount();
        String channelId = SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("channel_id", "");
        String channelStyle = SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("channel_style", "");
        HashMap<String, String> params = new HashMap<>();

        JSONObject messageObj = new JSONObject();
        try {

            messageObj.put("platform", channelStyle);
            messageObj.put("deviceid", channelId);
            messageObj.put("dev", "0");
            messageObj.put("time", TimeUtil.getCurrentTime());
            messageObj.put("userid", SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("userId", ""));
            messageObj.put("role", "1");

            if ("0".equals(state))
                messageObj.put("bind", "1");
            else
                messageObj.put("bind", "0");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        params.put("message", messageObj.toString());
        return params;
    }




    //启动推送（华为、小米）
    public static void startPushService(Activity activity) {
        // The manufacturer match ignores case; a device counts as Huawei only by its manufacturer
        // string.
        if (IS_PUSH_SUPPORT_HUAWEI && "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.i("---启动华为推送---");
            HWPushUtil.startPushService(activity);
        } else {
            Log.i("---启动小米推送---");
            MiPushClient.registerPush(activity, XMConstants.XM_APP_ID, XMConstants.XM_APP_KEY);
        }
    }

    //停止推送（华为、小米）
    public static void stopPushService(Activity activity) {
        // Uses the same test as startPushService, so stopping reaches the provider that was
        // started.
        if (IS_PUSH_SUPPORT_HUAWEI && "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.i("---停止华为推送---");
            HWPushUtil.stopPushService(activity);
        } else {
            Log.i("---停止小米推送---");
            MiPushClient.unregisterPush(activity);
        }
    }
}
