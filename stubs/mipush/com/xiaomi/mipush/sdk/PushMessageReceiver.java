// Stand-in for the Xiaomi MiPush SDK's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver).
// The app declares its subclass in the manifest for ACTION_RECEIVE_MESSAGE; onReceive hands each
// broadcast to the callback its EXTRA_TYPE names.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "mipush_type";
    /**
     * A MiPushMessage or, for the command types, a MiPushCommandMessage.
     */
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String TYPE_COMMAND_RESULT = "command";
    public static final String TYPE_REGISTER_RESULT = "register";
    public static final String TYPE_PASS_THROUGH = "passThrough";
    public static final String TYPE_NOTIFICATION_ARRIVED = "arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (TYPE_COMMAND_RESULT.equals(type)) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (TYPE_REGISTER_RESULT.equals(type)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
