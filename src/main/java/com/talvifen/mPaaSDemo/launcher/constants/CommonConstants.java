/*
 * Collects fixed app-wide values: feature switches for a test menu, the development build, push
 * messages, analytics, multi-way door opening and version updates, plus a page size, an interval
 * value and key names for login and foreground state.
 */
package com.talvifen.mPaaSDemo.launcher.constants;

public class CommonConstants {

    /**
     * ------------------------✿❀   SDK说明，必须修改！！！  ❀✿-----------------------
     * 以下对sdk进行说明（是否具备某些功能）
     */

    public static final String appId = "YOUR_APP_ID";                            //【务必修改】这里定义appId，不要改变名称，也不要赋值为空


    public static final boolean IS_SUPPORT_MENU_TEST = false;                  //【测试专用，默认不显示，不支持】主界面是否显示菜单入口（测试专用），true：显示/false：不显示

    public static final boolean IS_VERSION_DEV = false;                     //【必须确定】版本是否为开发版本，true：开发版，false：生产版

    public static final boolean IS_MESSAGE_OPEN = true;                     //【必须确定】是否开启消息推送，true：开启，false：关闭

    /**
     * Equals MESSAGE_PUSH_TYPE_MQTT (2), so MQTT is the selected push method; QQIM would be 3.
     */
    public static final int MESSAGE_PUSH_TYPE = 2;                     //【必须确定】消息推送方式
    public static final int MESSAGE_PUSH_TYPE_MQTT = 2;                     //推送方式：MQTT
    public static final int MESSAGE_PUSH_TYPE_QQIM = 3;                     //推送方式：QQIM



    public final static boolean IS_SUPPORT_SHENCE = true;                   //【必须确定】是否开启神策统计，true:是，false:否

    public static final boolean IS_OPEN_DOOR_MULTI = false;                 //【必须确定】是否使用开门多种方式(闸机开门，电梯开门) true:是，false:否


    public final static boolean IS_SUPPORT_VERSION_UPDATE = true;           //【必须确定】是否支持版本更新功能，true:是，false:否

    /**
     * Number of items requested per page.
     */
    public static final int PAGE_SIZE = 10;

    public static final String TITLE_NAME = "TITLE_NAME";

    /**
     * The interval is stored as a bare number; its unit is not given here.
     */
    public static final int SECURITY_CODE_INTERNAL_TIME = 120;

    public static final String IS_APP_FOREGROUND = "isAPPForeground";

    /**
     * Key names for login success, login offline and the offline reminder.
     */
    public static final String IS_LOGIN_SUCCESS = "isLoginSuccess";
    public static final String IS_LOGIN_OFFLINE = "isLoginOffline";
    public static final String IS_LOGIN_OFFLINE_REMIND = "isLoginOfflineRemind";

}
