/*
 * Xiaomi app id and key passed to MiPushClient.registerPush by PushUtils.
 */
package com.talvifen.mPaaSDemo.launcher.push.xiaomi;

public class XMConstants {
    public static final String XM_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XM_APP_KEY = "YOUR_XIAOMI_APP_KEY";
}
