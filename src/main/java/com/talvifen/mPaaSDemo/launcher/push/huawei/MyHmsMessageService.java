/*
 * Receives Huawei HMS push messages and forwards the data string to PushUtils.receivePush to post
 * a notification, but only while the stored "isAPPForeground" flag is false. A missing flag counts
 * as foreground, and any exception during forwarding is caught and dropped.
 */
package com.talvifen.mPaaSDemo.launcher.push.huawei;

import android.content.Context;
import android.util.Log;

import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushUtils;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyHmsMessageService extends HmsMessageService {
    
    private static final String TAG = "HmsMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        Log.i(TAG,"onMessageReceived is called.\nmessage = " + remoteMessage.getData());
        try {

            // In the foreground the message is not forwarded, so no system notification is posted.
            Context context = MockLauncherApplicationAgent.getContext();
            boolean isAPPForeground = SPManager.getInstance(context).get("isAPPForeground", true);
            if (isAPPForeground)
                return;

            String body = remoteMessage.getData();

            Log.i(TAG, "华为推送:收到一条推送 " + body);
            PushUtils.receivePush(context, body);
        } catch (Exception e) {


        }

    }
}
