/*
 * Shared constants: integer request codes plus string keys and values used by other code.
 */
package com.talvifen.library.constant;

public class SPConstants {
    /**
     * The request codes run consecutively from 274 to 278, so each one is distinct and a result
     * handler can tell them apart.
     */
    public static final int REQUEST_CAMERA = 274;
    public static final int REQUEST_VIDEO = 275;
    public static final int REQUEST_VOICE = 276;
    public static final int REQUEST_PICK = 277;
    public static final int REQUEST_OTHER = 278;
    public static final String FILE_TYPE = "fileType";
    /** 存放照片的key */
    public static final String PHOTOS_KEY = "PHOTOS_KEY";
    public static final String USER_NAME = "userName";
    public static final String USER_PASSWORD = "userPassword";
    public static final String APP_ID = "appId";
    public static final String USER_ID = "userId";
    public static final String USER_ACCOUNT = "userAccount";
    public static final String PROJECT_ID = "projectId";
    public static final String PROJECT = "project";
    /**
     * Unlike the key names around them, LOGIN_STATE and LOGOUT_STATE hold the stored values "0"
     * and "1", not keys.
     */
    public static final String LOGIN_STATE = "0";
    public static final String LOGOUT_STATE = "1";
    public static final String IS_REMEMBER_PWD = "isRememberPwd";
    public static final String USER_SIG = "userSig";
    public static final String CLIENT_TOKEN = "token";
    /**
     * 頻道ID
     */
    public static final String SHARED_PRE_CHANNEL_ID_KEY = "channel_id";
    public static final String SHARED_PRE_CHANNEL_STYLE = "channel_style";

    /**
     * Each of these four status-bar keys uses its own constant name as the key string.
     */
    public static final String IS_STATUS_BAR_FIT_SYSTEM = "IS_STATUS_BAR_FIT_SYSTEM";
    public static final String STATUS_BAR_COLOR = "STATUS_BAR_COLOR";
    public static final String IS_LIGHT_STATUS_BAR = "IS_LIGHT_STATUS_BAR";
    public static final String IS_FIT_STATUS_BAR = "IS_FIT_STATUS_BAR";

}
