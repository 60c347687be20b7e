/*
 * Handles Xiaomi push callbacks. A successful register command stores the registration id and
 * platform for the bind request, and binds at once if the user is logged in. Pass-through messages
 * that arrive while the app is in the background are repacked as JSON and posted through
 * PushUtils.receivePush. A clicked notification opens MainActivity.
 */
package com.talvifen.mPaaSDemo.launcher.push.xiaomi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class PushReceiverXiaomi extends PushMessageReceiver {
    private String mRegId;

    private static final int SEND_MY_STATE = -1;
    @SuppressLint("NewApi")
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

        String info = message.toString();
        Log.i(PushReceiverXiaomi.class, "小米推送：获取给服务器发送命令的结果" + info);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument holds the registration id, and is null when the list is null
        // or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // PushUtils.sendMyStateUrlParams reads these two keys as the device id and
                // platform of the bind request.
                SPManager.getInstance(context).put("channel_id", mRegId);
                SPManager.getInstance(context).put("channel_style", "mi_touchuan");

                Log.i("注册成功mRegId:" + mRegId);

                //小米 设备上线
                boolean isLoginOffline = SPManager.getInstance(context).get("isLoginOffline", true);
                if (!isLoginOffline) {
                    PushUtils.sendMyStateUrl(context, "0");
                }

            } else {
                // mRegId here still holds any earlier value, or null if none was set.
                Log.i("注册失败----" + mRegId);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

        String msgStr = message.toString();

        Log.i(PushReceiverXiaomi.class, "小米推送:收到一条推送 " + msgStr);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("onNotificationMessageClicked is called. " + message.toString());

        Intent intent = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so starting an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        String msgStr = message.toString();

        Log.i(PushReceiverXiaomi.class, "小米推送:收到一条透传推送 " + msgStr);
        boolean isAPPForeground = SPManager.getInstance(context).get("isAPPForeground", true);
        if (isAPPForeground)
            return;

        String body = "";

        // Builds {"title", "content", "body"}, where body is the "pushParams" value found in the
        // content, or the whole content when that value is empty. Content that is not a JSON
        // object throws here, body stays empty, and receivePush is still called with an empty
        // string.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", message.getTitle());
            jsonObject.put("content", message.getDescription());
            String bodyStr = StringUtil.encodeMessageToString(message.getContent(), "pushParams");

            if (StringUtil.isStringNullOrEmpty(bodyStr))
                bodyStr = message.getContent();

            JSONObject bodyJSON = new JSONObject(bodyStr);

            // receivePush later reads "body" with optString, which returns this object as JSON
            // text, and then parses it again.
            jsonObject.put("body", bodyJSON);

            body = jsonObject.toString();
        } catch (Exception e) {

        }
        PushUtils.receivePush(context, body);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v("onReceiveRegisterResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Only the field is set here; storing the id and binding happen in
                // onCommandResult.
                mRegId = cmdArg1;

                Log.i("注册成功mRegId:" + mRegId);
            } else {
                Log.i("注册失败----" + mRegId);
            }
        }
    }

}
