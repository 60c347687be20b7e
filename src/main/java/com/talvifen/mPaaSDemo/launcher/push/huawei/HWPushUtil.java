package com.talvifen.mPaaSDemo.launcher.push.huawei;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushUtils;

/**
 * HMS push on Huawei devices, the counterpart of the MiPush registration in PushReceiverXiaomi:
 * the push token becomes SP channel_id (channel_style "hw_touchuan") and, while logged in, the
 * device is bound for server push.
 */
public class HWPushUtil {

    public static final String HW_APP_ID = "YOUR_HUAWEI_APP_ID";
    private static final String TOKEN_SCOPE = "HCM";

    public static void startPushService(Activity activity) {
        final Context context = activity.getApplicationContext();
        // getToken blocks, so it may not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(HW_APP_ID, TOKEN_SCOPE);
                    if (StringUtil.isStringNullOrEmpty(token)) {
                        Log.i("华为推送：未获取到token");
                        return;
                    }
                    Log.i("华为推送：token " + token);
                    SPManager.getInstance(context).put("channel_id", token);
                    SPManager.getInstance(context).put("channel_style", "hw_touchuan");
                    if (!SPManager.getInstance(context).get("isLoginOffline", true)) {
                        PushUtils.sendMyStateUrl(context, "0");
                    }
                } catch (Exception e) {
                    Log.e("华为推送：获取token失败 " + e);
                }
            }
        }).start();
    }

    public static void stopPushService(Activity activity) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(HW_APP_ID, TOKEN_SCOPE);
                } catch (Exception e) {
                    Log.e("华为推送：注销token失败 " + e);
                }
            }
        }).start();
    }
}
