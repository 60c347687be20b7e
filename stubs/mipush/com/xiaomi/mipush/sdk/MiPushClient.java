// Stand-in for the Xiaomi MiPush client SDK (com.xiaomi.mipush.sdk.MiPushClient), which no registry
// serves. There is no push service here: registration answers at once with a registration id kept
// for this install, delivered like the SDK does, as a broadcast to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNREGISTER = "unregister";
    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), 0L);
        deliver(context, PushMessageReceiver.TYPE_REGISTER_RESULT, message);
        deliver(context, PushMessageReceiver.TYPE_COMMAND_RESULT, message);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("regId").apply();
        deliver(context, PushMessageReceiver.TYPE_COMMAND_RESULT,
                new MiPushCommandMessage(COMMAND_UNREGISTER, Collections.<String>emptyList(), 0L));
    }

    static void deliver(Context context, String type, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
