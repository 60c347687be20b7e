/*
 * Holds two action names: one for exiting the app and one for the app going to the background.
 */
package com.talvifen.mPaaSDemo.launcher.constants;

public class ActionConstants {

    public static final String ACTION_EXIT_APP = "com.kingold.community.ACTION_EXIT_APP";

    public static final String APP_BACKGROUND_ACTION = "com.kingold.community.APP_BACKGROUND_ACTION";

}
