/*
 * Turns one raw push string into an app message and announces it. receiveMessage builds an
 * EMessage marked unread, sends its type and content to the web layer, broadcasts it as
 * "ACTION_MESSAGE_RECEIVE" and hands type "99" messages to GalsaTixUtil. It then vibrates and
 * plays a notification sound at most once per 3-second window. One shared instance lives in a
 * static field until stopMessage clears it.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.content.Context;
import android.content.Intent;

import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.domain.EMessage;
import com.talvifen.mPaaSDemo.launcher.domain.dao.EMessageDao;
import com.talvifen.mPaaSDemo.launcher.opendoor.util.GalsaTixUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.json.JSONObject;

public class MessageHelper {

    public static final String SEND_FROM = "send_from";
    public static MessageHelper mMqttMessageHelper = null;
    private Context mContext;
    private EMessageDao mMessageDao;


    private MessageHelper(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance on first use. The context from that call is kept, and later
     * arguments are ignored until stopMessage resets the field.
     */
    public static MessageHelper getInstance(Context c) {
        if (mMqttMessageHelper == null) {
            mMqttMessageHelper = new MessageHelper(c);
        }
        return mMqttMessageHelper;
    }


    public static void stopMessage() {
        mMqttMessageHelper = null;
    }


    public void receiveMessage(String messageStr) {
        String type = "";

        // A string that is not JSON leaves type empty, but the EMessage is still built and
        // broadcast.
        try {
            type = (new JSONObject(messageStr)).optString("messageType");
        } catch (Exception ex) {

        }

        mMessageDao = EMessageDao.getInstance();
        Context context = MockLauncherApplicationAgent.getContext();

        EMessage message;

        message = new EMessage();
        message.initWithJson(messageStr);
        message.setReadFlag("0");

        com.alibaba.fastjson.JSONObject pramJSON = new com.alibaba.fastjson.JSONObject();
        pramJSON.put("messageType", type);
        pramJSON.put("content", message.getContent());
        PublicUtil.sendDataWarpToWeb("new_message_received", pramJSON, null);

        Intent msgReceiveIntent = new Intent("ACTION_MESSAGE_RECEIVE");
        msgReceiveIntent.putExtra("MESSAGE", message);
        mContext.sendBroadcast(msgReceiveIntent);

        //99 类型消息：调用捷顺 SDK
        if ("99".equals(message.getMessageType())) {

            GalsaTixUtil.doOpenGalsaTixSDK(message.getExtraParams());
        }


        //2. 调用系统铃声（3秒内不重复）
        String plantTime = TimeUtil.getCurrentTime();
        // The last ring time is kept in shared preferences under "msgRingTime". Example: a ring
        // stored 2 seconds earlier gives diff 2, so the method returns silently; at 3 or more
        // seconds the ring plays. Returning before the put keeps the old time, so the window
        // counts from the last ring that played, not from the last message.
        String lastTime = SPManager.getInstance(context).get("msgRingTime", "");
        if (!StringUtil.isEmpty(lastTime)) {

            int diff = TimeUtil.calculateDiffTime(lastTime, plantTime, "second");
            if (diff < 3)
                return;
        }
        SPManager.getInstance(context).put("msgRingTime", plantTime);
        CommonUtil.playVibrator(context);
        CommonUtil.playNotification(context);
    }

}
