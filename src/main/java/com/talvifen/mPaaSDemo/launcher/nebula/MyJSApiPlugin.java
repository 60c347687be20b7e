/*
 * Connects JavaScript calls from H5 pages in the mPaaS H5 container to native Android features.
 * These cover title and status bars, session data, camera and file picking, uploads, previews,
 * payments, sharing, door opening, audio recording, and permission and device status queries.
 * onPrepare registers the action names, and handleEvent matches each incoming action and passes
 * the event and its H5BridgeContext to a private handler. Each handler replies with a JSONObject
 * through sendBridgeResult or with an H5Event error. Blocking work runs in AsyncTasks whose
 * onPostExecute sends the reply, while flows that leave the page call startActivityForResult and
 * then registerActivityResult so EbeiOnH5ActivityResult can answer later. The audioUtil field
 * links setRecordAudio to that result handler, and the encrypted password that changeUserInfo
 * stores under userPassword is what refreshToken decrypts to log in again.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.sdk.app.PayTask;
import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.ui.dialog.ActionSheetDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.ImageUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.VersionUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.camera.QPIMediaActivity;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.talvifen.mPaaSDemo.launcher.http.HttpUtil;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.DeviceInfo;
import com.talvifen.mPaaSDemo.launcher.opendoor.util.OpenDoorUtil;
import com.talvifen.mPaaSDemo.launcher.pay.PayResult;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.AudioUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.util.SpeechAudioUtil;
import com.talvifen.mPaaSDemo.launcher.util.permission.CommonPermissionCheck;
import com.talvifen.mPaaSDemo.launcher.util.permission.DialogHelper;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One plugin instance serves every call, so its fields (the door helper and the two audio helpers)
 * carry state from one bridge call to the next, while each call's own result travels in a locally
 * built JSONObject or in an AsyncTask field.
 */
public class MyJSApiPlugin extends H5SimplePlugin {

    /**
     * Action names the page uses as bridge call names; handleEvent compares each with
     * equalsIgnoreCase, so hideebeititlebar matches HIDE_TITLE_BAR, and onPrepare adds every one
     * of them to the event filter.
     */
    public static final String HIDE_TITLE_BAR = "hideEbeiTitlebar";
    public static final String SHOW_TITLE_BAR = "showEbeiTitlebar";
    public static final String HIDE_STATUS_BAR = "hideEbeiStatusbar";
    public static final String SHOW_STATUS_BAR = "showEbeiStatusbar";
    public static final String GET_USER_INFO = "getUserInfo";
    public static final String LOGOUT = "logout";
    public static final String TAKE_PHOTO = "takePhoto";
    public static final String UPLOAD_FILE = "uploadLocalFile";
    public static final String PREVIEW_FILE = "previewFile";
    public static final String OPEN_DOOR = "openDoor";
    public static final String SET_AD_PAGE = "setADPage";
    public static final String TITLE_BACK_BUTTON_HIDDEN = "setBackButtonHidden";
    public static final String GET_APP_CACHE = "getAppCache";
    public static final String CLEAR_APP_CACHE = "clearAppCache";
    public static final String IS_NOTIFICATION_ENABLED = "isNotificationEnabled";
    public static final String GO_SET_NOTIFICATION = "goSetNotification";
    public static final String PAY_BY_APP = "payByApp";
    public static final String HOMEPAGE_EXIT = "homepageExit";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String CHANGE_USER_INFO = "changeUserInfo";
    public static final String SHARE_BY_APP = "shareByApp";
    public static final String GET_NET_TYPE = "getNetworkType";
    public static final String HTTP_REQUEST = "httpRequest";
    public static final String GET_LOCATION_PERMISSION = "getLocationPermission";
    public static final String GET_LOCATION_STATUS = "getLocationStatus";
    public static final String GET_APP_VERSION = "getAppVersion";
    public static final String SET_BLUE_TOOTH = "setBluetooth";
    public static final String GET_BLUE_TOOTH_STATUS = "getBluetoothStatus";
    public static final String SAVE_PHOTO_ALBUM = "savePhotoToAlbum";
    public static final String SET_RECORD_AUDIO = "setRecordAudio";
    public static final String SPEECH_TRANSCRIBER = "speechTranscriber";
    public static final String GET_ALBUM_STATUS = "getAlbumStatus";
    public static final String GET_MICRO_STATUS = "getMicroStatus";
    public static final String SET_PERMISSION = "setPermission";

    /**
     * Bounding size in pixels passed as both size arguments of ImageUtil.doCompress for
     * thumbnails; picked images also get a larger copy bounded by 320 * 6 = 1920.
     */
    public static final int PHOTO_SMALL_WIDTH = 320;

    /**
     * Created once per plugin instance and reused by both the web and the npd branches of
     * openDoor.
     */
    private OpenDoorUtil openDoorUtil = new OpenDoorUtil();

    /**
     * Assigned from AudioUtil.getInstance() by setRecordAudio; EbeiOnH5ActivityResult reads it for
     * audioTimeLength, so it stays null until a setRecordAudio call has run.
     */
    private AudioUtil audioUtil;
    /**
     * Re-assigned from SpeechAudioUtil.getInstance() at the start of every speechTranscriber call.
     */
    private SpeechAudioUtil speechAudioUtil;

    /**
     * Dispatches one bridge call by action name. Every matched action returns true, even where its
     * handler sends no reply, while h5PageShouldLoadUrl and any unmatched action return false.
     */
    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext h5BridgeContext) {
        final String action = event.getAction();
        Log.i("handleEvent : action = " + action + ", param = " + event.getParam());
        // The exact names hideTitlebar and showTitlebar are accepted alongside the constants. Each
        // bar branch finds H5Service through the launcher's micro application context, takes the
        // top H5 page and casts its title bar to H5TitleViewImpl; a null title bar is left alone
        // but the call still returns true.
        if ("hideTitlebar".equals(action) || HIDE_TITLE_BAR.equalsIgnoreCase(action)) {
            H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            H5Page h5Page = h5Service.getTopH5Page();
            H5TitleViewImpl h5TitleBar = (H5TitleViewImpl) h5Page.getH5TitleBar();
            if (h5TitleBar != null) {
                h5TitleBar.hideTitlebar();
            }
            return true;
        } else if ("showTitlebar".equals(action) || SHOW_TITLE_BAR.equalsIgnoreCase(action)) {
            H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            H5Page h5Page = h5Service.getTopH5Page();
            H5TitleViewImpl h5TitleBar = (H5TitleViewImpl) h5Page.getH5TitleBar();
            if (h5TitleBar != null) {
                h5TitleBar.showTitlebar();
            }
            return true;
        } else if (SHOW_STATUS_BAR.equalsIgnoreCase(action)) {
            H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            H5Page h5Page = h5Service.getTopH5Page();
            H5TitleViewImpl h5TitleBar = (H5TitleViewImpl) h5Page.getH5TitleBar();
            if (h5TitleBar != null) {
                h5TitleBar.showStatusBar();
            }
            return true;
        } else if (HIDE_STATUS_BAR.equalsIgnoreCase(action)) {
            H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            H5Page h5Page = h5Service.getTopH5Page();
            H5TitleViewImpl h5TitleBar = (H5TitleViewImpl) h5Page.getH5TitleBar();
            if (h5TitleBar != null) {
                h5TitleBar.hideStatusBar();
            }
            return true;
        } else if (GET_USER_INFO.equalsIgnoreCase(action)) {
            // getUserInfo works synchronously, so the reply is sent before handleEvent returns.
            JSONObject resultObject = getUserInfo();
            h5BridgeContext.sendBridgeResult(resultObject);
            return true;
        } else if (LOGOUT.equalsIgnoreCase(action)) {
            // No bridge result is sent for logout.
            logout();
            return true;
        } else if (TAKE_PHOTO.equalsIgnoreCase(action)) {
            final Activity activity = event.getActivity();
            JSONObject param = event.getParam();
            // Both flags default to false when their key is absent. Both true shows an action
            // sheet whose two items lead to takePhoto and pickImage; exactly one true goes
            // straight to that flow; neither true returns true without any reply.
            boolean enabledcamera = param.containsKey("enabledcamera") ? param.getBoolean("enabledcamera") : false;
            boolean enabledphoto = param.containsKey("enabledphoto") ? param.getBoolean("enabledphoto") : false;
            if (enabledcamera && enabledphoto) {
                ActionSheetDialog builder = new ActionSheetDialog(activity).builder().setTitle(activity.getString(R.string.ebei_options)).setCancelable(true).addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        takePhoto(event, h5BridgeContext);
                    }
                }).addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        pickImage(event, h5BridgeContext);
                    }
                });
                builder.show();
            } else if (enabledcamera) {
                takePhoto(event, h5BridgeContext);
            } else if (enabledphoto) {
                pickImage(event, h5BridgeContext);
            }

            return true;
        } else if (UPLOAD_FILE.equalsIgnoreCase(action)) {
            uploadFile(event, h5BridgeContext);
            return true;
        } else if (PREVIEW_FILE.equalsIgnoreCase(action)) {
            previewFile(event, h5BridgeContext);
            return true;
        } else if (OPEN_DOOR.equalsIgnoreCase(action)) {
            openDoor(event, h5BridgeContext);
            return true;
        } else if (SET_AD_PAGE.equalsIgnoreCase(action)) {
            setAdPage(event, h5BridgeContext);
            return true;
        } else if (TITLE_BACK_BUTTON_HIDDEN.equalsIgnoreCase(action)) {
            setBackButtonHidden(event, h5BridgeContext);
            return true;
        } else if (GET_APP_CACHE.equalsIgnoreCase(action)) {
            getAppCache(event, h5BridgeContext);
            return true;
        } else if (CLEAR_APP_CACHE.equalsIgnoreCase(action)) {
            clearAppCache(event, h5BridgeContext);
            return true;
        } else if (IS_NOTIFICATION_ENABLED.equalsIgnoreCase(action)) {
            isNotificationEnabled(event, h5BridgeContext);
            return true;
        } else if (GO_SET_NOTIFICATION.equalsIgnoreCase(action)) {
            goSetNotification(event, h5BridgeContext);
            return true;
        } else if (PAY_BY_APP.equalsIgnoreCase(action)) {
            payByApp(event, h5BridgeContext);
            return true;
        } else if (HOMEPAGE_EXIT.equalsIgnoreCase(action)) {
            homepageExit(event, h5BridgeContext);
            return true;
        } else if (REFRESH_TOKEN.equalsIgnoreCase(action)) {
            refreshToken(event, h5BridgeContext);
            return true;
        } else if (CHANGE_USER_INFO.equalsIgnoreCase(action)) {
            changeUserInfo(event, h5BridgeContext);
            return true;
        } else if (SHARE_BY_APP.equalsIgnoreCase(action)) {
            shareByApp(event, h5BridgeContext);
            return true;
        } else if (GET_NET_TYPE.equalsIgnoreCase(action)) {
            getNetworkType(event, h5BridgeContext);
            return true;
        } else if (HTTP_REQUEST.equalsIgnoreCase(action)) {
            httpRequest(event, h5BridgeContext);
            return true;
        } else if (GET_LOCATION_PERMISSION.equalsIgnoreCase(action)) {
            getLocationPermission(event, h5BridgeContext);
            return true;
        } else if (GET_LOCATION_STATUS.equalsIgnoreCase(action)) {
            getLocationStatus(event, h5BridgeContext);
            return true;
        } else if (GET_APP_VERSION.equalsIgnoreCase(action)) {
            getAppVersion(event, h5BridgeContext);
            return true;
        } else if (SET_BLUE_TOOTH.equalsIgnoreCase(action)) {
            setBlueTooth(event, h5BridgeContext);
            return true;
        } else if (GET_BLUE_TOOTH_STATUS.equalsIgnoreCase(action)) {
            getBlueToothStatus(event, h5BridgeContext);
            return true;
        } else if (SAVE_PHOTO_ALBUM.equalsIgnoreCase(action)) {
            savePhotoToAlbum(event, h5BridgeContext);
            return true;
        } else if (SET_RECORD_AUDIO.equalsIgnoreCase(action)) {
            setRecordAudio(event, h5BridgeContext);
            return true;
        } else if (SPEECH_TRANSCRIBER.equalsIgnoreCase(action)) {
            speechTranscriber(event, h5BridgeContext);
            return true;
        } else if (GET_ALBUM_STATUS.equalsIgnoreCase(action)) {
            getAlbumStatus(event, h5BridgeContext);
            return true;
        } else if (GET_MICRO_STATUS.equalsIgnoreCase(action)) {
            getMicroStatus(event, h5BridgeContext);
            return true;
        } else if (SET_PERMISSION.equalsIgnoreCase(action)) {
            setPermission(event, h5BridgeContext);
            return true;
        } else if ("h5PageShouldLoadUrl".equalsIgnoreCase(action)) {
            String url = H5Utils.getString(event.getParam(), "url");
            return false;
        }

        return false;

    }

    /**
     * Copies the current user's fields into a new JSONObject; most string fields go through
     * StringUtil.getDefaultString, and phoneNumber repeats userAccount. isAuthUser is "1" only
     * when getIsAssociation() equals "1", so null or any other value gives "0". Also used for the
     * data of refreshToken's success reply.
     */
    private JSONObject getUserInfo() {
        JSONObject userInfo = new JSONObject();
        try {
            User user = MockLauncherApplicationAgent.getCurrentUser();
            userInfo.put("memberId", user.getUserId());
            userInfo.put("userAccount", user.getUserAccount());
            userInfo.put("token", user.getToken());
            userInfo.put("phoneNumber", user.getUserAccount());
            userInfo.put("nickname", StringUtil.getDefaultString(user.getUserName()));
            userInfo.put("fullName", StringUtil.getDefaultString(user.getFullName()));
            userInfo.put("isAuthUser", "1".equals(user.getIsAssociation()) ? "1" : "0");
            userInfo.put("password", StringUtil.getDefaultString(user.getPassword()));
            userInfo.put("userTypes", StringUtil.getDefaultString(user.getUserTypes()));
            userInfo.put("supremePosition", StringUtil.getDefaultString(user.getSupremePosition()));
            Log.i("MyJSApiPlugin", "getUserInfo : memberId = " + user.getUserId());
        } catch (Exception e) {
            // 获取失败时返回已填充的部分
        }
        return userInfo;
    }

    /**
     * Delegates to PublicUtil.doLogout with the activity ApplicationUtil reports as topmost, not
     * the event's activity.
     */
    private void logout() {
        PublicUtil.doLogout(ApplicationUtil.getInstance().getTopActivity());
    }

    /**
     * Opens the app's system details screen and replies resultCode "0" at once, without waiting
     * for the user to return from that screen.
     */
    private void setPermission(H5Event event, H5BridgeContext h5BridgeContext) {
        PermissionUtils.launchAppDetailsSettings();
        if (h5BridgeContext != null) {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultCode", "0");
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * Forwards a caller-built result unchanged, adding only the null check on the bridge context.
     */
    private void setSuccess(H5BridgeContext h5BridgeContext, JSONObject resultObject) {
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * Success reply for the location and share flows: resultCode "1" and no other keys.
     */
    private void setSuccess(H5BridgeContext h5BridgeContext) {
        JSONObject resultObject = new JSONObject();
        resultObject.put("resultCode", "1");
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * 获取麦克风权限状态
     */
    private void getMicroStatus(H5Event event, final H5BridgeContext h5BridgeContext) {
        // CommonPermissionCheck reports the microphone group state; onSuccess gets JSON text that
        // is parsed and forwarded as is, and onFailure's error message is parsed as JSON too, so
        // both paths depend on the checker producing JSON text.
        CommonPermissionCheck permissionCheck = new CommonPermissionCheck();
        permissionCheck.setPermission("android.permission-group.MICROPHONE");
        permissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object result) {
                if (h5BridgeContext != null) {
                    JSONObject resultObject = JSON.parseObject((String) result);
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                if (h5BridgeContext != null) {
                    JSONObject failObject = JSON.parseObject(errorCode.getErrorMsg());
                    h5BridgeContext.sendBridgeResult(failObject);
                }
            }
        });
    }

    /**
     * 获取相册读写权限
     */
    private void getAlbumStatus(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Same pattern as getMicroStatus but for the storage permission group.
        CommonPermissionCheck permissionCheck = new CommonPermissionCheck();
        permissionCheck.setPermission("android.permission-group.STORAGE");
        permissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object result) {
                if (h5BridgeContext != null) {
                    JSONObject resultObject = JSON.parseObject((String) result);
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                if (h5BridgeContext != null) {
                    JSONObject failObject = JSON.parseObject(errorCode.getErrorMsg());
                    h5BridgeContext.sendBridgeResult(failObject);
                }
            }
        });
    }

    /**
     * 语音转文字
     */
    private void speechTranscriber(H5Event event, final H5BridgeContext h5BridgeContext) {
        // recordActionType picks the step: "1" starts, "2" ends, "3" returns the current audio
        // info at once, "4" initialises the SDK; any other value, including a missing one, sends
        // no reply.
        speechAudioUtil = SpeechAudioUtil.getInstance();
        final Activity activity = event.getActivity();
        JSONObject param = event.getParam();
        final String recordActionType = param.getString("recordActionType");

        if ("1".equals(recordActionType)) {
            speechAudioUtil.startSpeechAudio(activity, param, new OnLoadFinishListener() {
                @Override
                public void onSuccess(Object result) {
                    if (h5BridgeContext != null) {
                        //{"type":"1","resultCode":"0"}
                        JSONObject resultObject = new JSONObject();
                        // Success replies echo the requested step as type with resultCode "0",
                        // sent through setSuccess.
                        resultObject.put("type", recordActionType);
                        resultObject.put("resultCode", "0");
                        setSuccess(h5BridgeContext, resultObject);
                    }
                }

                @Override
                public void onFailure(EbeiErrorCode errorCode) {
                    if (errorCode != null) {
                        if (h5BridgeContext != null) {
                            JSONObject failObject = new JSONObject();
                            failObject.put("type", "1");
                            // An error code of 0 is reported as 1 so a failure never carries the
                            // value 0: code -3 stays -3, code 0 becomes 1. The failure reply also
                            // holds the message and an empty data object.
                            failObject.put("resultCode", errorCode.getErrorCode() == 0 ? 1 : errorCode.getErrorCode());
                            JSONObject jsonObject = new JSONObject();
                            failObject.put("message", errorCode.getErrorMsg());
                            failObject.put("data", jsonObject);
                            h5BridgeContext.sendBridgeResult(failObject);
                        }
                    }
                }
            });
        } else if ("2".equals(recordActionType)) {

            speechAudioUtil.endSpeechAudio(activity, param, new OnLoadFinishListener() {
                @Override
                public void onSuccess(Object result) {
                    if (h5BridgeContext != null) {
                        //{"type":"2","resultCode":"0"}
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("type", recordActionType);
                        resultObject.put("resultCode", "0");
                        setSuccess(h5BridgeContext, resultObject);
                    }

                }

                @Override
                public void onFailure(EbeiErrorCode errorCode) {
                    if (errorCode != null) {
                        if (h5BridgeContext != null) {
                            JSONObject failObject = new JSONObject();
                            failObject.put("type", "2");
                            failObject.put("resultCode", errorCode.getErrorCode() == 0 ? 1 : errorCode.getErrorCode());
                            JSONObject jsonObject = new JSONObject();
                            failObject.put("message", errorCode.getErrorMsg());
                            failObject.put("data", jsonObject);
                            h5BridgeContext.sendBridgeResult(failObject);
                        }
                    }
                }
            });
        } else if ("3".equals(recordActionType)) {
            // Synchronous: the helper's current audio info object is the whole reply, with no type
            // or resultCode added here.
            JSONObject recordInfo = speechAudioUtil.getAudioInfo();
            Log.i("startRecordAudio : recordInfo = " + recordInfo.toString());
            setSuccess(h5BridgeContext, recordInfo);
        } else if ("4".equals(recordActionType)) {
            // SDK initialisation reports through the same listener shape as start and end, with
            // type "4" on failure.
            speechAudioUtil.initSdk(activity, param, new OnLoadFinishListener() {
                @Override
                public void onSuccess(Object result) {
                    if (h5BridgeContext != null) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("type", recordActionType);
                        resultObject.put("resultCode", "0");
                        setSuccess(h5BridgeContext, resultObject);
                    }
                }

                @Override
                public void onFailure(EbeiErrorCode errorCode) {
                    if (h5BridgeContext != null) {
                        JSONObject failObject = new JSONObject();
                        failObject.put("type", "4");
                        failObject.put("resultCode", errorCode.getErrorCode() == 0 ? 1 : errorCode.getErrorCode());
                        JSONObject jsonObject = new JSONObject();
                        failObject.put("message", errorCode.getErrorMsg());
                        failObject.put("data", jsonObject);
                        h5BridgeContext.sendBridgeResult(failObject);
                    }
                }
            });
        }
    }

    /**
     * 设置是否可录音
     */
    private void setRecordAudio(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Steps "1" to "6" map to start, end, info, play, pause and stop on the AudioUtil
        // singleton, which is also stored in audioUtil for the result handler. Steps "4" to "6"
        // reply type and resultCode "0" right after the call; other values send nothing.
        final Activity activity = event.getActivity();
        JSONObject param = event.getParam();
        audioUtil = AudioUtil.getInstance();
        final String recordActionType = param.getString("recordActionType");

        if ("1".equals(recordActionType)) {
            audioUtil.startRecordAudio(activity, param, new OnLoadFinishListener() {
                @Override
                public void onSuccess(Object result) {
                    if (h5BridgeContext != null) {
                        // Start success and both failure paths forward JSON text produced by
                        // AudioUtil, parsed with fastjson, so the page sees AudioUtil's own reply
                        // shape.
                        h5BridgeContext.sendBridgeResult(JSON.parseObject(result.toString()));
                    }
                }

                @Override
                public void onFailure(EbeiErrorCode errorCode) {
                    if (errorCode != null) {
                        if (h5BridgeContext != null) {
                            h5BridgeContext.sendBridgeResult(JSON.parseObject(errorCode.getErrorMsg()));
                        }
                    }
                }
            });
        } else if ("2".equals(recordActionType)) {

            audioUtil.endRecordAudio(activity, param, new OnLoadFinishListener() {
                @Override
                public void onSuccess(Object result) {
                    if (h5BridgeContext != null) {
                        // End success passes the recording's Intent to the camera result handler
                        // under REQUEST_CAMERA and RESULT_OK, so it goes through the media path
                        // branch of onGetResult; an Intent whose action is endRecordAudio gets the
                        // audio reply shape with type "2" there.
                        EbeiOnH5ActivityResult onH5ActivityResult = new EbeiOnH5ActivityResult(event, h5BridgeContext);
                        onH5ActivityResult.onGetResult(SPConstants.REQUEST_CAMERA, Activity.RESULT_OK, (Intent) result);
                    }

                }

                @Override
                public void onFailure(EbeiErrorCode errorCode) {
                    if (errorCode != null) {
                        if (h5BridgeContext != null) {
                            h5BridgeContext.sendBridgeResult(JSON.parseObject(errorCode.getErrorMsg()));
                        }
                    }
                }
            });
        } else if ("3".equals(recordActionType)) {
            JSONObject recordInfo = audioUtil.getAudioInfo();
            Log.i("startRecordAudio : recordInfo = " + recordInfo.toString());
            setSuccess(h5BridgeContext, recordInfo);
        } else if ("4".equals(recordActionType)) {

            audioUtil.playAudio();

            JSONObject resultObject = new JSONObject();
            resultObject.put("type", recordActionType);
            resultObject.put("resultCode", "0");
            setSuccess(h5BridgeContext, resultObject);

        } else if ("5".equals(recordActionType)) {
            audioUtil.pauseAudio();

            JSONObject resultObject = new JSONObject();
            resultObject.put("type", recordActionType);
            resultObject.put("resultCode", "0");
            setSuccess(h5BridgeContext, resultObject);

        } else if ("6".equals(recordActionType)) {
            audioUtil.stopAudio();

            JSONObject resultObject = new JSONObject();
            resultObject.put("type", recordActionType);
            resultObject.put("resultCode", "0");
            setSuccess(h5BridgeContext, resultObject);
        }
    }

    /**
     * 保存图片到相册
     */
    private void savePhotoToAlbum(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Asks for the storage permission group before saving. A grant runs savePhotoToAlbumInfo;
        // the rationale dialog's button and a denial each reply resultCode "1" with the permission
        // message, and the denial also shows a toast.
        final Activity activity = event.getActivity();
        PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils utils, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(utils, shouldRequest, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                if (h5BridgeContext != null) {
                                    JSONObject resultObject = new JSONObject();
                                    resultObject.put("resultCode", "1");
                                    resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                                    h5BridgeContext.sendBridgeResult(resultObject);
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        Log.d("onGranted:" + permissionsGranted.toString());
                        savePhotoToAlbumInfo(event, h5BridgeContext);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        Log.d("onDenied:" + "permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                        ViewUtil.toastMsg(event.getActivity(), R.string.ebei_operate_with_permission);
                        if (h5BridgeContext != null) {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("resultCode", "1");
                            resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                            h5BridgeContext.sendBridgeResult(resultObject);
                        }
                    }
                })
                .request();
    }

    /**
     * Saves off the main thread: doInBackground only fills resultObject and onPostExecute sends
     * it. imageData is used whenever it is non-empty, so imageUrl counts only without it, and
     * every path ends with resultCode "0" or "-1".
     */
    private void savePhotoToAlbumInfo(final H5Event event, final H5BridgeContext h5BridgeContext) {
        new AsyncTask<String, Void, String>() {
            JSONObject resultObject = new JSONObject();

            @Override
            protected String doInBackground(String... strings) {
                Activity activity = event.getActivity();
                JSONObject param = event.getParam();
                String imageData = param.getString("imageData");
                String imageUrl = param.getString("imageUrl");
                String type = param.getString("type");
                try {
                    if (!StringUtil.isStringNullOrEmpty(imageData)) {
                        org.json.JSONArray imageDataArray = new org.json.JSONArray();
                        // imageData is either JSON array text, detected by a leading "[", or a
                        // single item wrapped into a one-element array; a two-element array text
                        // therefore yields two saves.
                        if (imageData.startsWith("[")) {
                            imageDataArray = new org.json.JSONArray(imageData);
                        } else {
                            imageDataArray.put(imageData);
                        }
                        for (int i = 0; i < imageDataArray.length(); i++) {

                            String iData = imageDataArray.getString(i);

                            // With type pdf each item goes to PublicUtil.savePdf, which returns
                            // the file paths to publish; an empty list sets no resultCode for that
                            // item.
                            if ("pdf".equalsIgnoreCase(type)) {
                                List<String> fileList = PublicUtil.savePdf(activity, iData);
                                if (fileList.size() > 0) {
                                    for (String filePath : fileList) {
                                        // Text after the last slash becomes the gallery title for
                                        // the inserted image.
                                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                        //保存图片后发送广播通知更新数据库
                                        try {
                                            // Each file is inserted into MediaStore and announced
                                            // with a media scanner broadcast; the first failure
                                            // returns -1 at once, so later files in the list are
                                            // not saved.
                                            MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath, fileName, null);
                                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://" + filePath)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            resultObject.put("resultCode", "-1");
                                            return null;
                                        }
                                    }
                                    resultObject.put("resultCode", "0");
                                }
                            } else {
                                // Items of any other type are treated as base64 image data and
                                // written to a fresh UUID-named .jpg in the app file directory,
                                // then published the same way.
                                String fileName = CommonUtil.getUUID() + ".jpg";
                                String filePathT = PublicUtil.getAppFile(activity) + "/" + fileName;
                                FileUtil.saveBase64Data(activity, iData, filePathT);
                                //保存图片后发送广播通知更新数据库
                                try {
                                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePathT, fileName, null);
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://" + filePathT)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultObject.put("resultCode", "-1");
                                    return null;
                                }
                                resultObject.put("resultCode", "0");
                            }
                        }
                        // resultCode here can only be "0", since each failure inside the loop has
                        // already returned; when no item set it, for example an empty array or
                        // pdfs that produced no files, control falls through to the final -1.
                        if (resultObject.containsKey("resultCode")) {
                            return null;
                        }
                    } else if (!StringUtil.isStringNullOrEmpty(imageUrl)) {
                        String fileName = CommonUtil.getUUID() + ".jpg";
                        String filePathT = PublicUtil.getAppFile(activity) + "/" + fileName;

                        // The download runs synchronously on this background thread before the
                        // file is published.
                        HttpUtil.downloadFile(imageUrl, filePathT, null);
                        //保存图片后发送广播通知更新数据库
                        try {
                            MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePathT, fileName, null);
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + filePathT)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultObject.put("resultCode", "-1");
                            return null;
                        }
                        resultObject.put("resultCode", "0");
                        return null;
                    }

                } catch (Exception e) {
                    // Any other exception, such as malformed array text, ends with the -1 set
                    // below.
                    e.printStackTrace();
                }
                resultObject.put("resultCode", "-1");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }.execute();

    }

    /**
     * 获取App的版本
     */
    private void getAppVersion(H5Event event, H5BridgeContext h5BridgeContext) {
        // Replies resultCode "1" with the version name from VersionUtil; build is an empty string.
        Activity activity = event.getActivity();
        JSONObject resultObject = new JSONObject();
        resultObject.put("resultCode", "1");
        resultObject.put("version", VersionUtil.getVersionName(activity));
        resultObject.put("build", "");
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * 获取当前定位状态
     */
    private void getLocationStatus(H5Event event, final H5BridgeContext h5BridgeContext) {
        // GPS is checked first: with GPS off it replies -1 with the permission message and the
        // permission check never runs. Otherwise the reply comes from the location group
        // CommonPermissionCheck as parsed JSON text.
        Activity activity = event.getActivity();
        if (!CommonUtil.isGPSAvailable(activity)) {
            setError("-1", activity.getString(R.string.ebei_operate_with_permission), h5BridgeContext);
            return;
        }

        CommonPermissionCheck permissionCheck = new CommonPermissionCheck();
        permissionCheck.setPermission("android.permission-group.LOCATION");
        permissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object result) {
                if (h5BridgeContext != null) {
                    JSONObject resultObject = JSON.parseObject((String) result);
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                if (h5BridgeContext != null) {
                    JSONObject failObject = JSON.parseObject(errorCode.getErrorMsg());
                    h5BridgeContext.sendBridgeResult(failObject);
                }
            }
        });
    }

    /**
     * Shared failure reply: resultCode as given (a string such as "-1" or "-2") plus msg; nothing
     * is sent when the bridge context is null.
     */
    private void setError(final String errorCode, final String errorMsg, H5BridgeContext h5BridgeContext) {
        JSONObject resultObject = new JSONObject();
        resultObject.put("resultCode", errorCode);
        resultObject.put("msg", errorMsg);
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * 获取当前定位权限状态
     */
    private void getLocationPermission(H5Event event, final H5BridgeContext h5BridgeContext) {
        // When the location permission check succeeds, GPS decides the reply: on gives resultCode
        // "1"; off shows a non-cancelable dialog whose OK opens location settings and whose Cancel
        // replies -1. A failed check forwards the checker's JSON error.
        final Activity activity = event.getActivity();

        CommonPermissionCheck permissionCheck = new CommonPermissionCheck();
        permissionCheck.setPermission("android.permission-group.LOCATION");
        permissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object result) {
                if (CommonUtil.isGPSAvailable(activity)) {
                    setSuccess(h5BridgeContext);
                } else {
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ebei_tips)).setMessage(String.format("点击打开GPS")).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 0x01 equals 1, the value EbeiOnH5ActivityResult matches
                            // to recheck GPS on return and reply success or -1. Registering after
                            // the launch is enough because the result arrives later through
                            // H5ActivityResultManager.
                            activity.startActivityForResult(intent, 0x01);
                            registerActivityResult(event, h5BridgeContext);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setError("-1", activity.getString(R.string.ebei_operate_with_permission), h5BridgeContext);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                        }
                    }).setCancelable(false).create().show();
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                if (h5BridgeContext != null) {
                    JSONObject failObject = JSON.parseObject(errorCode.getErrorMsg());
                    h5BridgeContext.sendBridgeResult(failObject);
                }
            }
        });

    }

    /**
     * 发起HTTP网络请求
     */
    private void httpRequest(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Passes url, headers, method, data, requestType and responseType from the page to
        // HttpUtil.executeHttp on a background thread. The listener fills resultObject, and
        // onPostExecute sends it as it stands once executeHttp has returned.
        final JSONObject jsonObject = event.getParam();
        new AsyncTask<String, Void, String>() {
            JSONObject resultObject = new JSONObject();

            @Override
            protected String doInBackground(String... strings) {

                HttpUtil.executeHttp(jsonObject.getString("url"), jsonObject.getJSONObject("headers"), jsonObject.getString("method"), jsonObject.getJSONObject("data"), jsonObject.getString("requestType"), jsonObject.getString("responseType"), new HttpListener<JSONObject>() {

                    @Override
                    public void onError(EbeiErrorCode errorCode) {
                        // Error replies carry the numeric code under resultCode and the message
                        // under error, unlike the msg key used by setError.
                        resultObject.put("resultCode", errorCode.getErrorCode());
                        resultObject.put("error", errorCode.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // Success copies every key of the response object into the reply.
                        resultObject.putAll(result);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }.execute();

    }

    /**
     * 获取当前网络状态
     */
    private void getNetworkType(H5Event event, H5BridgeContext h5BridgeContext) {
        // status holds CommonUtil.getNetType's value, sent with resultCode "1".
        Activity activity = event.getActivity();
        JSONObject resultObject = new JSONObject();
        resultObject.put("resultCode", "1");
        resultObject.put("status", CommonUtil.getNetType(activity));

        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * Builds a WeiXinUtil.ShareContent from shareContent by contentType and hands it with
     * shareTarget to shareByWechat. Validation failures call setError and leave shareContentObject
     * null, which makes the final shareByWechat call do nothing. Image and miniprogram content
     * given only by URL is downloaded first and shared from the download callback, and unknown
     * contentType values leave the object null.
     */
    private void shareByApp(H5Event event, H5BridgeContext h5BridgeContext) {
        final Activity activity = event.getActivity();
        JSONObject param = event.getParam();
        String shareTarget = param.getString("shareTarget");
        String contentType = param.getString("contentType");
        String shareContent = param.getString("shareContent");

        String thumbData = StringUtil.getJsonString(shareContent, "thumbData");
        String thumbImage = StringUtil.getJsonString(shareContent, "thumbImage");
        // 没有缩略图地址时使用缩略图数据
        if (StringUtil.isStringNullOrEmpty(thumbImage)) {
            thumbImage = thumbData;
        }
        WeiXinUtil weXinUtil = WeiXinUtil.getInstance();
        WeiXinUtil.ShareContent shareContentObject = null;
        if ("text".equals(contentType)) {
            String text = StringUtil.getJsonString(shareContent, "text");
            if (StringUtil.isStringNullOrEmpty(text)) {
                setError("-1", "分享内容不能为空", h5BridgeContext);
            } else {
                // The limit uses the default-charset byte length divided by 1024 with integer
                // division: 10239 bytes gives 9 and is shared, 10240 bytes gives 10 and is
                // rejected with -2.
                int k = text.getBytes().length / 1024;
                if (k < 10) {
                    shareContentObject = weXinUtil.getShareContentText(text);
                } else {
                    setError("-2", "文字长度必须小于10K", h5BridgeContext);
                }
            }
        } else if ("image".equals(contentType)) {

            String title = StringUtil.getJsonString(shareContent, "title");
            String description = StringUtil.getJsonString(shareContent, "description");
            String imageUrl = StringUtil.getJsonString(shareContent, "imageUrl");
            String imageData = StringUtil.getJsonString(shareContent, "imageData");
            if (StringUtil.isStringNullOrEmpty(imageUrl) && StringUtil.isStringNullOrEmpty(imageData)) {
                setError("-1", "图片对象不能为空", h5BridgeContext);
            } else if (!StringUtil.isStringNullOrEmpty(imageData)) {
                Bitmap bitmap = null;
                // Data containing the text base64 is decoded into the cache file share.jpg through
                // ImageUtil; other data is decoded from a stream built from the string.
                if (imageData.contains("base64")) {
                    String filePathT = CommonUtil.getCacheFile(activity) + File.separator + "share.jpg";
                    bitmap = ImageUtil.saveBase64Bitmap(activity, filePathT, imageData);
                } else {
                    bitmap = BitmapFactory.decodeStream(FileUtil.convertStringToStream(imageData));
                }
                shareContentObject = weXinUtil.getShareContentPicture(title, description, bitmap);
                shareContentObject.setThumbData(thumbImage);
            } else if (!StringUtil.isStringNullOrEmpty(imageUrl)) {
                // The local file name is the URL text after its last dot, for example png for a
                // URL ending in pic.png; with no dot, or a dot as the last character, the whole
                // URL is used. Missing parent folders under the cache directory are created first.
                int i = imageUrl.lastIndexOf(".");
                String fileName;
                if (i > -1 && i < imageUrl.length() - 1) {
                    fileName = imageUrl.substring(i + 1);
                } else {
                    fileName = imageUrl;
                }
                final String downloadPath = CommonUtil.getCacheFile(activity) + File.separator + fileName;
                File file = new File(downloadPath);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // init copies title, description and thumbnail into listener fields before the
                // download starts, and onSuccess builds the share from them and the decoded file.
                // A failed download replies -2; a successful one shares and replies success when
                // the share listener finishes.
                HttpService.getInstance().downloadFile(activity, new HttpListener<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(EbeiErrorCode errorCode) {
                        setError("-2", "图片下载失败", h5BridgeContext);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Bitmap bitmap = BitmapFactory.decodeFile(downloadPath);
                        WeiXinUtil.ShareContent shareContentObject = weXinUtil.getShareContentPicture(mTitle, mDescription, bitmap);
                        shareContentObject.setThumbData(mThumbData);
                        shareByWechat(activity, shareContentObject, shareTarget, new WeiXinUtil.ShareListener() {
                            @Override
                            public void onFinish() {
                                setSuccess(h5BridgeContext);
                            }
                        });
                    }

                    String mTitle;
                    String mDescription;
                    String mThumbData;

                    private HttpListener<String> init(String title, String description, String thumbData) {
                        mTitle = title;
                        mDescription = description;
                        mThumbData = thumbData;
                        return this;
                    }

                }.init(title, description, thumbImage), null, imageUrl, downloadPath);
                // The reply comes from the download callbacks, so the method ends here instead of
                // reaching the shared call below.
                return;
            }
        } else if ("webpage".equals(contentType)) {
            String webpageUrl = StringUtil.getJsonString(shareContent, "webpageUrl");
            String title = StringUtil.getJsonString(shareContent, "title");
            String description = StringUtil.getJsonString(shareContent, "description");
            if (StringUtil.isStringNullOrEmpty(webpageUrl)) {
                setError("-1", "分享对象不能为空", h5BridgeContext);
            } else {
                // Webpage shares pass the app launcher icon resource to the builder.
                shareContentObject = weXinUtil.getShareContentWebpag(title, description, webpageUrl, R.mipmap.ic_launcher);
                shareContentObject.setThumbData(thumbImage);
            }
        } else if ("music".equals(contentType)) {
            String musicUrl = StringUtil.getJsonString(shareContent, "musicUrl");
            if (StringUtil.isStringNullOrEmpty(musicUrl)) {
                setError("-1", "分享对象不能为空", h5BridgeContext);
            } else {
                shareContentObject = weXinUtil.getShareContentVideo(musicUrl);
                shareContentObject.setThumbData(thumbImage);
            }
        } else if ("video".equals(contentType)) {
            String videoUrl = StringUtil.getJsonString(shareContent, "videoUrl");
            if (StringUtil.isStringNullOrEmpty(videoUrl)) {
                setError("-1", "分享对象不能为空", h5BridgeContext);
            } else {
                shareContentObject = weXinUtil.getShareContentVideo(videoUrl);
                shareContentObject.setThumbData(thumbImage);
            }
        } else if ("miniprogram".equals(contentType) || "miniProgram".equals(contentType)) {
            String title = StringUtil.getJsonString(shareContent, "title");
            String webpageUrl = StringUtil.getJsonString(shareContent, "webpageUrl");
            String userName = StringUtil.getJsonString(shareContent, "userName");
            String path = StringUtil.getJsonString(shareContent, "path");
            String imageUrl = StringUtil.getJsonString(shareContent, "imageUrl");
            String imageData = StringUtil.getJsonString(shareContent, "imageData");
            boolean withShareTicket = StringUtil.parseBoolean(StringUtil.getJsonString(shareContent, "withShareTicket"), false);
            String miniprogramType = StringUtil.getJsonString(shareContent, "miniprogramType");

            if (StringUtil.isStringNullOrEmpty(path)) {
                setError("-1", "分享对象不能为空", h5BridgeContext);
            } else if (StringUtil.isStringNullOrEmpty(imageUrl) && StringUtil.isStringNullOrEmpty(imageData)) {
                setError("-1", "图片对象不能为空", h5BridgeContext);
            } else if (!StringUtil.isStringNullOrEmpty(imageData)) {
                Bitmap bitmap = BitmapFactory.decodeStream(FileUtil.convertStringToStream(imageData));
                shareContentObject = weXinUtil.getShareContentMini(title, webpageUrl, userName, path, bitmap, withShareTicket, miniprogramType);
            } else if (!StringUtil.isStringNullOrEmpty(imageUrl)) {
                int i = imageUrl.lastIndexOf(".");
                String fileName;
                if (i > -1 && i < imageUrl.length() - 1) {
                    fileName = imageUrl.substring(i + 1);
                } else {
                    fileName = imageUrl;
                }
                final String downloadPath = CommonUtil.getCacheFile(activity) + File.separator + fileName;
                File file = new File(downloadPath);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Same download-then-share pattern as the image branch, with all miniprogram
                // fields carried into the listener through init.
                HttpService.getInstance().downloadFile(activity, new HttpListener<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(EbeiErrorCode errorCode) {
                        setError("-2", "图片下载失败", h5BridgeContext);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Bitmap bitmap = BitmapFactory.decodeFile(downloadPath);
                        WeiXinUtil.ShareContent shareContentMini = weXinUtil.getShareContentMini(mTitle, mWebpageUrl, mUserName, mPath, bitmap, mWithShareTicket, mMiniprogramType);
                        shareContentMini.setThumbData(mThumbData);
                        shareByWechat(activity, shareContentMini, shareTarget, new WeiXinUtil.ShareListener() {
                            @Override
                            public void onFinish() {
                                setSuccess(h5BridgeContext);
                            }
                        });
                    }

                    String mTitle;
                    String mWebpageUrl;
                    String mUserName;
                    String mPath;
                    boolean mWithShareTicket;
                    String mMiniprogramType;
                    String mThumbData;

                    private HttpListener<String> init(String title, String webpageUrl, String userName, String path, boolean withShareTicket, String miniprogramType, String thumbData) {
                        mTitle = title;
                        mWebpageUrl = webpageUrl;
                        mUserName = userName;
                        mPath = path;
                        mWithShareTicket = withShareTicket;
                        mMiniprogramType = miniprogramType;
                        mThumbData = thumbData;
                        return this;
                    }

                }.init(title, webpageUrl, userName, path, withShareTicket, miniprogramType, thumbImage), null, imageUrl, downloadPath);
                return;
            }
        }
        // Reached for text, webpage, music, video and inline image content, and after validation
        // errors; success is sent only if WeiXinUtil calls onFinish.
        shareByWechat(activity, shareContentObject, shareTarget, new WeiXinUtil.ShareListener() {
            @Override
            public void onFinish() {
                setSuccess(h5BridgeContext);
            }
        });
    }

    /**
     * Only wechatsession (scene 0) and wechattimeline (scene 1) start a share; any other target,
     * or a null content object, does nothing and sends no reply.
     */
    private void shareByWechat(Context activity, WeiXinUtil.ShareContent shareContentObject, String shareTarget, WeiXinUtil.ShareListener shareListener) {
        WeiXinUtil weXinUtil = WeiXinUtil.getInstance();
        if (shareContentObject != null) {
            // 0：会话，1：朋友圈
            if ("wechatsession".equals(shareTarget)) {
                weXinUtil.shareByWebchat(activity, shareContentObject, 0, shareListener);
            } else if ("wechattimeline".equals(shareTarget)) {
                weXinUtil.shareByWebchat(activity, shareContentObject, 1, shareListener);
            }
        }
    }

    /**
     * 修改用户信息
     */
    private void changeUserInfo(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Only the password key is applied: it is encrypted with AESOperator, set on the current
        // user and stored under userPassword in SPManager, where refreshToken reads it back.
        // insertOrUpdate runs whether or not a password was given, and the reply is resultCode "1"
        // once that completes.
        final JSONObject jsonObject = event.getParam();
        new AsyncTask<String, Void, String>() {
            JSONObject resultObject = new JSONObject();

            @Override
            protected String doInBackground(String... strings) {
                User user = MockLauncherApplicationAgent.getCurrentUser();
                if (jsonObject.containsKey("password")) {
                    user.setPassword(AESOperator.getInstance().encrypt(jsonObject.getString("password")));
                    SPManager.getInstance(event.getActivity()).put("userPassword", user.getPassword());
                }
                user.insertOrUpdate();
                resultObject.put("resultCode", "1");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }.execute();

    }

    /**
     * 更新App内Token
     */
    private void refreshToken(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Logs in again with the stored userAccount and the decrypted stored userPassword, each
        // read with an empty string as default. Success replies resultCode "0" with data built by
        // getUserInfo when the callback runs; an error replies -1 with its message.
        Activity activity = event.getActivity();
        String userAccount = SPManager.getInstance(activity).get("userAccount", "");
        String userPassword = AESOperator.getInstance().decrypt(SPManager.getInstance(activity).get("userPassword", ""));
        PublicUtil.doLoginApp(activity, userAccount, userPassword, new HttpListener() {
            @Override
            public void onError(EbeiErrorCode errorCode) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("resultCode", "-1");
                resultObject.put("msg", errorCode.getErrorMsg());
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject userInfo = getUserInfo();
                JSONObject resultObject = new JSONObject();
                resultObject.put("resultCode", "0");
                resultObject.put("data", userInfo);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        });
    }

    /**
     * 应用内HomePage页面返回
     */
    private void homepageExit(H5Event event, H5BridgeContext h5BridgeContext) {
        // Stores true under isAPPExit in SPManager, then finishes the hosting activity; no bridge
        // result is sent.
        Activity activity = event.getActivity();
        SPManager.getInstance(activity).put("isAPPExit", true);
        activity.finish();
    }

    /**
     * 应用内APP支付
     */
    private void payByApp(H5Event event, H5BridgeContext h5BridgeContext) {
        // payType "2" pays through the Alipay PayTask, "1" through WeiXinUtil, and any other value
        // replies -2. orderString goes to either SDK unchanged.
        final Activity activity = event.getActivity();
        final JSONObject jsonObject = event.getParam();
        String payType = jsonObject.getString("payType");
        final String orderString = jsonObject.getString("orderString");
        if ("2".equals(payType)) {
            new AsyncTask<String, Void, String>() {
                JSONObject resultObject = new JSONObject();
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // payV2 blocks until the payment flow returns, so it runs in
                        // doInBackground. Status "9000" is the only one mapped to resultCode "1";
                        // others pass through with the result text, and any exception gives -1.
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(orderString, true);
                        PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            resultObject.put("resultCode", "1");
                        } else {
                            resultObject.put("resultCode", resultStatus);
                            resultObject.put("msg", resultInfo);
                        }
                    }catch (Exception e){
                        resultObject.put("resultCode", "-1");
                        resultObject.put("msg","发生异常");
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (h5BridgeContext != null) {
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                }
            }.execute();
        } else if ("1".equals(payType)) {
            try {
                WeiXinUtil weiXinUtil = WeiXinUtil.getInstance();
                // Without the client installed the call replies -1 and stops before any receiver
                // is registered.
                if (!weiXinUtil.isWeixinAvilible(activity)) {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("resultCode", "-1");
                    resultObject.put("msg", "请安装微信！");
                    if (h5BridgeContext != null) {
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                    return;
                }

                // One-shot receiver for the payment result broadcast that unregisters itself
                // first, ignoring failure. errorCode defaults to -1 when the Intent or extra is
                // missing and an empty message becomes the default failure text; code 0 replies
                // "1", any other code replies that code as text, for example -2 gives "-2".
                final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            activity.unregisterReceiver(this);
                        } catch (Exception e) {

                        }
                        int errorCode = -1;
                        String errorMsg = "";
                        if (intent != null) {
                            errorCode = intent.getIntExtra("errorCode", -1);
                            errorMsg = intent.getStringExtra("errorMsg");
                        }
                        errorMsg = StringUtil.isStringNullOrEmpty(errorMsg) ? "支付失败" : errorMsg;
                        if (errorCode == 0) {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("resultCode", "1");
                            if (h5BridgeContext != null) {
                                h5BridgeContext.sendBridgeResult(resultObject);
                            }
                        } else {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("resultCode", "" + errorCode);
                            resultObject.put("msg", errorMsg);
                            if (h5BridgeContext != null) {
                                h5BridgeContext.sendBridgeResult(resultObject);
                            }
                        }
                    }
                };
                // The receiver is registered before doPay starts the payment, so a result
                // broadcast sent during the flow is not missed.
                activity.registerReceiver(broadcastReceiver, new IntentFilter("com.kingold.community.ACTION_WEIXIN_PAY"));

                // When doPay reports false no result broadcast follows, so the receiver is removed
                // here and -1 is sent.
                if (!weiXinUtil.doPay(orderString)) {
                    try {
                        activity.unregisterReceiver(broadcastReceiver);
                    } catch (Exception e) {

                    }
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("resultCode", "-1");
                    resultObject.put("msg", "发生异常");
                    if (h5BridgeContext != null) {
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                }
            }catch (Exception e){
                JSONObject resultObject = new JSONObject();
                resultObject.put("resultCode", "-1");
                resultObject.put("msg", "发生异常");
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        } else {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultCode", "-2");
            resultObject.put("msg", "该支付方式无法识别");
            if (h5BridgeContext != null) {
                h5BridgeContext.sendBridgeResult(resultObject);
            }
        }
    }

    /**
     * 打开通知设置
     */
    private void goSetNotification(H5Event event, H5BridgeContext h5BridgeContext) {
        // Opens the notification settings through PublicUtil and sends no reply.
        PublicUtil.goSetNotification(event.getActivity());
    }

    /**
     * 获取APP推送通知是否打开
     */
    private void isNotificationEnabled(H5Event event, H5BridgeContext h5BridgeContext) {
        // The reply holds only isEnabled from PublicUtil, with no resultCode.
        Activity activity = event.getActivity();
        JSONObject resultObject = new JSONObject();
        resultObject.put("isEnabled", PublicUtil.isNotificationEnabled(activity));
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }

    /**
     * 清除APP缓存数据
     */
    private void clearAppCache(H5Event event, final H5BridgeContext h5BridgeContext) {
        // Deletes the internal and external cache directories off the main thread; the reply is
        // resultCode "1" whatever deleteFile did.
        final Activity activity = event.getActivity();
        new AsyncTask<String, Void, String>() {
            JSONObject resultObject = new JSONObject();

            @Override
            protected String doInBackground(String... strings) {
                FileUtil.deleteFile(CommonUtil.getCacheFile(activity));
                FileUtil.deleteFile(CommonUtil.getExternalCacheFile(activity));
                resultObject.put("resultCode", "1");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }.execute();
    }

    /**
     * cacheSize is the long sum of FileUtil.getFileSize over the internal and external cache
     * directories; the reply has no resultCode.
     */
    private void getAppCache(H5Event event, final H5BridgeContext h5BridgeContext) {
        final Activity activity = event.getActivity();
        new AsyncTask<String, Void, String>() {
            JSONObject resultObject = new JSONObject();

            @Override
            protected String doInBackground(String... strings) {
                long fileSize = FileUtil.getFileSize(CommonUtil.getCacheFile(activity)) + FileUtil.getFileSize(CommonUtil.getExternalCacheFile(activity));
                resultObject.put("cacheSize", fileSize);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }.execute();
    }

    /**
     * Boolean.TRUE.equals turns a missing or null hidden value into false, so the back button is
     * made visible; only an explicit true hides it. No reply is sent, and a null title bar is left
     * unchanged.
     */
    private void setBackButtonHidden(H5Event event, H5BridgeContext h5BridgeContext) {
        boolean hidden = Boolean.TRUE.equals(event.getParam().getBoolean("hidden"));
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        H5Page h5Page = h5Service.getTopH5Page();
        H5TitleViewImpl h5TitleBar = (H5TitleViewImpl) h5Page.getH5TitleBar();
        if (h5TitleBar != null) {
            h5TitleBar.setBackButtonVisible(!hidden);
        }
    }

    /**
     * Stores the responseData array as JSON text under adPage and projectId beside it in
     * SPManager; no reply is sent.
     */
    private void setAdPage(H5Event event, H5BridgeContext h5BridgeContext) {
        Activity activity = event.getActivity();
        JSONObject jsonObject = event.getParam();
        String projectId = jsonObject.getString("projectId");
        JSONArray responseData = jsonObject.getJSONArray("responseData");
        SPManager.getInstance(activity).put("adPage", responseData.toJSONString());
        SPManager.getInstance(activity).put("projectId", projectId);
    }

    /**
     * openType web opens through OpenDoorUtil with username and sipDoor; npd first asks for the
     * location and phone permission groups and then opens by Bluetooth with keys. Other values
     * send no reply. Success replies resultCode "1", errors reply the code as text with its
     * message.
     */
    private void openDoor(H5Event event, H5BridgeContext h5BridgeContext) {
        JSONObject param = event.getParam();
        String openType = param.getString("openType");
        final Activity activity = event.getActivity();
        if ("web".equals(openType)) {
            String username = param.getString("username");
            String sipDoor = param.getString("sipDoor");
            openDoorUtil.openDoorByWeb(activity, username, sipDoor, new OpenDoorUtil.OpenDoorListener() {
                @Override
                public void openError(EbeiErrorCode code) {
                    if (h5BridgeContext != null) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("resultCode", "" + code.getErrorCode());
                        resultObject.put("msg", code.getErrorMsg());
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                }

                @Override
                public void openSuccess(String result) {
                    if (h5BridgeContext != null) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("resultCode", "1");
                        resultObject.put("msg", "开门成功");
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                }
            });
        } else if ("npd".equals(openType)) {
            final String keys = param.getString("keys");
            // Dismissing the rationale dialog and a denial both reply -7 with an empty data
            // object.
            PermissionUtils.permission("android.permission-group.LOCATION", "android.permission-group.PHONE").rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(PermissionUtils utils, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    DialogHelper.showRationaleDialog(utils, shouldRequest, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (h5BridgeContext != null) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("resultCode", "-7");
                                resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                                resultObject.put("data", new JSONObject());
                                h5BridgeContext.sendBridgeResult(resultObject);
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
            }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    Log.d("onGranted:" + permissionsGranted.toString());
                    openDoorUtil.openDoorByBluethooth(activity, keys, new OpenDoorUtil.OpenDoorListener() {
                        @Override
                        public void openError(EbeiErrorCode code) {
                            if (h5BridgeContext != null) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("resultCode", "" + code.getErrorCode());
                                resultObject.put("msg", code.getErrorMsg());
                                // For code -4 the raw result object is sent as data; for other
                                // codes a non-empty result is read as a JSON array of DeviceInfo
                                // and converted, and an empty one gives an empty data object.
                                if (code.getErrorCode() == -4) {
                                    resultObject.put("data", code.getResult());
                                } else {
                                    if (code.getResult() != null && !StringUtil.isStringNullOrEmpty(code.getResult().toString())) {
                                        JSONArray dataArray = new JSONArray();
                                        //使用Arrays.asList()完成Json->List<T>
                                        List<DeviceInfo> deviceInfoList = Arrays.asList(new Gson().fromJson(code.getResult().toString(), DeviceInfo[].class));
                                        for (int i = 0; i < deviceInfoList.size(); i++) {
                                            DeviceInfo deviceInfo = deviceInfoList.get(i);
                                            // Each device becomes one object; deviceId is written
                                            // under both deviceId and npd_device_id, and
                                            // deviceVendor is a fixed string.
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("address", deviceInfo.getAddress());
                                            jsonObject.put("deviceVendor", "nuopudun");
                                            jsonObject.put("deviceId", deviceInfo.getDeviceId());
                                            jsonObject.put("deviceName", deviceInfo.getName());
                                            jsonObject.put("key", deviceInfo.getKey());
                                            jsonObject.put("mac", deviceInfo.getMac());
                                            jsonObject.put("npd_fwversion", deviceInfo.getFwVersion());
                                            jsonObject.put("npd_device_id", deviceInfo.getDeviceId());
                                            dataArray.add(jsonObject);
                                        }
                                        resultObject.put("data", dataArray);
                                    } else {
                                        resultObject.put("data", new JSONObject());
                                    }
                                }
                                h5BridgeContext.sendBridgeResult(resultObject);
                            }
                        }

                        @Override
                        public void openSuccess(String result) {
                            if (h5BridgeContext != null) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("resultCode", "1");
                                resultObject.put("msg", "开门成功");
                                // Success carries data only when the result text is non-empty,
                                // converted the same way as in the error case.
                                if (!StringUtil.isStringNullOrEmpty(result)) {
                                    JSONArray dataArray = new JSONArray();
                                    //使用Arrays.asList()完成Json->List<T>
                                    List<DeviceInfo> deviceInfoList = Arrays.asList(new Gson().fromJson(result, DeviceInfo[].class));
                                    for (int i = 0; i < deviceInfoList.size(); i++) {
                                        DeviceInfo deviceInfo = deviceInfoList.get(i);
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("address", deviceInfo.getAddress());
                                        jsonObject.put("deviceVendor", "nuopudun");
                                        jsonObject.put("deviceId", deviceInfo.getDeviceId());
                                        jsonObject.put("deviceName", deviceInfo.getName());
                                        jsonObject.put("key", deviceInfo.getKey());
                                        jsonObject.put("mac", deviceInfo.getMac());
                                        jsonObject.put("npd_fwversion", deviceInfo.getFwVersion());
                                        jsonObject.put("npd_device_id", deviceInfo.getDeviceId());
                                        dataArray.add(jsonObject);
                                    }
                                    resultObject.put("data", dataArray);
                                }
                                h5BridgeContext.sendBridgeResult(resultObject);
                            }
                        }
                    });
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    Log.d("onDenied:" + "permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                    if (h5BridgeContext != null) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("resultCode", "-7");
                        resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                        resultObject.put("data", new JSONObject());
                        h5BridgeContext.sendBridgeResult(resultObject);
                    }
                }
            }).request();
        }
    }

    /**
     * 预览文件
     */
    private void previewFile(H5Event event, H5BridgeContext h5BridgeContext) {
        // Resolves fileUrl to something openable: a URL under the Cordova file prefix maps to a
        // local path, an http or https URL is downloaded to the app file directory first, and
        // anything else is used as given. openFile then replies according to existence and MIME
        // type.
        final Context context = event.getActivity();
        new AsyncTask<String, Void, String>() {

            private String localPath;

            @Override
            protected String doInBackground(String... strings) {
                String fileUrl = event.getParam().getString("fileUrl");

                localPath = fileUrl;
                // An empty fileUrl leaves localPath empty, so openFile later replies NOT_FOUND.
                if (StringUtil.isStringNullOrEmpty(fileUrl)) {
                    return null;
                }

                if (fileUrl.contains(PublicUtil.getCordovaFilePrefix(context))) {
                    localPath = PublicUtil.getPathByCordovaFile(context, fileUrl);
                } else if (fileUrl.contains("http://") || fileUrl.contains("https://")) {
                    localPath = fileUrl;
                }
                return null;
            }

            // Accepts a non-empty localPath that is a URL or an existing file. Only image, audio
            // and video MIME types are opened: success replies error "0", a false return or
            // exception toasts and sends UNKNOWN_ERROR, another MIME type sends UNKNOWN_ERROR
            // without a toast, and a missing file toasts and sends NOT_FOUND.
            private void openFile() {
                if (h5BridgeContext != null) {
                    if (!StringUtil.isStringNullOrEmpty(localPath) && (localPath.contains("http://") || localPath.contains("https://") || FileUtil.fileExist(localPath))) {
                        String fileMimeType = StringUtil.getDefaultString(CommonUtil.getFileMimeType(localPath));
                        if (fileMimeType.startsWith("image/") || fileMimeType.startsWith("audio/") || fileMimeType.startsWith("video/")) {
                            try {
                                if (PublicUtil.openFile(context, localPath)) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("error", "0");
                                    h5BridgeContext.sendBridgeResult(jsonObject);
                                } else {
                                    ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
                                    h5BridgeContext.sendError(event, H5Event.Error.UNKNOWN_ERROR);
                                }
                            } catch (Exception e) {
                                ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
                                h5BridgeContext.sendError(event, H5Event.Error.UNKNOWN_ERROR);
                            }
                        } else {
                            h5BridgeContext.sendError(event, H5Event.Error.UNKNOWN_ERROR);
                        }
                    } else {
                        ViewUtil.toastMsg(context, "文件不存在");
                        h5BridgeContext.sendError(event, H5Event.Error.NOT_FOUND);
                    }
                }

            }

            @Override
            protected void onPostExecute(String s) {
                if (!StringUtil.isStringNullOrEmpty(localPath) && (localPath.contains("http://") || localPath.contains("https://"))) {
                    final CommonAlertDialog progressDialog = ViewUtil.showProgressDialog(context);
                    String fileName = FileUtil.getFileName(localPath);
                    final String filePathT = PublicUtil.getAppFile(context) + "/" + fileName;
                    HttpService.getInstance().downloadFile(context, new HttpListener<String>() {
                        @Override
                        public void onError(EbeiErrorCode errorCode) {
                            // After a failed download localPath still holds the URL, so openFile
                            // passes its URL check and tries to open the remote address directly.
                            ViewUtil.dismissDialog(progressDialog);
                            openFile();
                        }

                        @Override
                        public void onSuccess(String result) {
                            ViewUtil.dismissDialog(progressDialog);
                            // After a successful download localPath switches to the local copy
                            // before opening.
                            localPath = filePathT;
                            openFile();
                        }
                    }, null, localPath, filePathT);

                } else {
                    openFile();
                }
            }

        }.execute();
    }


    /**
     * mediatype is clamped to 1 through 7, so a missing key or 0 gives 1 and 9 gives 7, then
     * passed to QPIMediaActivity under REQUEST_CAMERA; the reply comes from
     * EbeiOnH5ActivityResult.
     */
    private void takePhoto(H5Event event, H5BridgeContext h5BridgeContext) {
        Activity activity = event.getActivity();
        JSONObject param = event.getParam();
        int mediaType = 0;
        if (param.containsKey("mediatype")) {
            mediaType = param.getInteger("mediatype");
        }
        if (mediaType < 1) {
            mediaType = 1;
        } else if (mediaType > 7) {
            mediaType = 7;
        }
        Intent intent = new Intent(activity, QPIMediaActivity.class);
        intent.putExtra("mediaType", mediaType);
        activity.startActivityForResult(intent, SPConstants.REQUEST_CAMERA);
        registerActivityResult(event, h5BridgeContext);
    }

    /**
     * Each call adds a new handler bound to this event and bridge context; onGetResult removes it
     * after handling.
     */
    private void registerActivityResult(H5Event event, H5BridgeContext h5BridgeContext) {
        H5ActivityResultManager.getInstance().put(new EbeiOnH5ActivityResult(event, h5BridgeContext));
    }

    /**
     * Turns an activity result into a bridge reply for the event that started it. Camera, pick and
     * recorded audio results become file descriptions off the main thread, and request code 1
     * rechecks GPS after the location settings screen.
     */
    class EbeiOnH5ActivityResult implements OnH5ActivityResult {

        private H5Event mEvent;
        private H5BridgeContext mH5BridgeContext;

        public EbeiOnH5ActivityResult(H5Event event, H5BridgeContext h5BridgeContext) {
            mEvent = event;
            mH5BridgeContext = h5BridgeContext;
        }

        @Override
        public void onGetResult(final int requestCode, final int resultCode, final Intent data) {
            Activity activity = mEvent.getActivity();
            final Context context = activity;
            // Request codes other than camera, pick and 1 send nothing, but the handler is still
            // removed at the end.
            if (requestCode == SPConstants.REQUEST_CAMERA || requestCode == SPConstants.REQUEST_PICK) {
                // A null data Intent replies resultCode -1 without starting the task.
                if (data != null) {
                    final Uri uri = data.getData();
                    new AsyncTask<String, Void, String>() {
                        private JSONObject resultObject;

                        @Override
                        protected String doInBackground(String... strings) {

                            String action = null;
                            if (data == null) {
                            } else {
                                action = data.getAction();
                            }
                            try {
                                resultObject = new JSONObject();
                                JSONArray fileInfoArray = new JSONArray();
                                // Every request except REQUEST_PICK, including recorded audio
                                // passed in by setRecordAudio, reads paths with
                                // getMediaPathsFromIntent and can yield several entries.
                                if (requestCode != SPConstants.REQUEST_PICK) {
                                    List<String> mediaPaths = PublicUtil.getMediaPathsFromIntent(data);
                                    for (String sourceBigImagePath : mediaPaths) {
                                        JSONObject jsonObject = new JSONObject();
                                        String imageName = CommonUtil.getUUID();
                                        // The file name is the text after the last slash and the
                                        // extension the text after the last dot; with no dot the
                                        // whole name becomes the extension, so photo gives photo.
                                        // bigimageUrl points at the original name under the
                                        // Cordova file prefix.
                                        String fileName = sourceBigImagePath.substring(sourceBigImagePath.lastIndexOf("/") + 1);
                                        String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1);
                                        jsonObject.put("bigimageUrl", PublicUtil.getCordovaFilePrefix(context) + fileName);
                                        String mediaType = CommonUtil.parseTypeByPath(fileName);
                                        jsonObject.put("mediaType", mediaType);
                                        //图片类型
                                        if ("1".equals(mediaType)) {
                                            // Images get a UUID-named copy compressed within 320
                                            // by 320 as imageUrl, and fileName now names that
                                            // copy; types 2 and 3 use the bundled video and audio
                                            // icons instead.
                                            fileName = CommonUtil.getUUID() + "." + extensionName;
                                            String imagePath = PublicUtil.getAppFile(context) + "/" + fileName;
                                            ImageUtil.doCompress(sourceBigImagePath, imagePath, PHOTO_SMALL_WIDTH, PHOTO_SMALL_WIDTH);
                                            jsonObject.put("imageUrl", PublicUtil.getCordovaFilePrefix(context) + fileName);
                                        } else if ("2".equals(mediaType)) {
                                            jsonObject.put("imageUrl", PublicUtil.getCordovaPrefix(context) + "icon_video.png");
                                        } else if ("3".equals(mediaType)) {
                                            jsonObject.put("imageUrl", PublicUtil.getCordovaPrefix(context) + "icon_audio.png");
                                        }

                                        jsonObject.put("imageId", imageName);
                                        // Recorded audio replaces the entry with fileName and,
                                        // when audioUtil is set, audioTimeLength from its info;
                                        // for any mediaType other than 1 fileName is still the
                                        // original name, so /x/rec.amr gives rec.amr under the
                                        // Cordova prefix.
                                        if ("endRecordAudio".equals(action)) {
                                            jsonObject.clear();
                                            jsonObject.put("fileName", PublicUtil.getCordovaFilePrefix(context) + fileName);
                                            if (audioUtil != null) {
                                                jsonObject.put("audioTimeLength", "" + audioUtil.getAudioInfo().getJSONObject("data").getString("audioTimeLength"));
                                            }
                                        }
                                        fileInfoArray.add(jsonObject);
                                    }
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    // The picked Uri is resolved to a file path, and its MIME type
                                    // decides which copies are made.
                                    String sourceBigImagePath = FileUtil.getPathByUrl(context, uri);
                                    String mediaType = CommonUtil.parseTypeByPath(sourceBigImagePath);
                                    String mimeType = CommonUtil.getFileMimeType(sourceBigImagePath);
                                    String imageName = CommonUtil.getUUID();
                                    jsonObject.put("mediaType", mediaType);
                                    // Images get a copy bounded by 1920 (320 * 6) as bigimageUrl,
                                    // then a 320 thumbnail made from that copy, not from the
                                    // source, as imageUrl.
                                    if (CommonUtil.isImageFileType(mimeType)) {
                                        String extensionName = imageName + ".jpg";
                                        String imagePath = PublicUtil.getAppFile(context) + "/" + extensionName;
                                        ImageUtil.doCompress(sourceBigImagePath, imagePath, PHOTO_SMALL_WIDTH * 6, PHOTO_SMALL_WIDTH * 6);
                                        jsonObject.put("bigimageUrl", PublicUtil.getCordovaFilePrefix(context) + extensionName);

                                        // 缩略图由压缩后的大图生成
                                        extensionName = CommonUtil.getUUID() + ".jpg";
                                        String smallImagePath = PublicUtil.getAppFile(context) + "/" + extensionName;
                                        ImageUtil.doCompress(imagePath, smallImagePath, PHOTO_SMALL_WIDTH, PHOTO_SMALL_WIDTH);
                                        jsonObject.put("imageUrl", PublicUtil.getCordovaFilePrefix(context) + extensionName);

                                    } else if (CommonUtil.isVideoFileType(mimeType)) {
                                        // Video and audio are copied under the UUID name with the
                                        // source extension, for example clip.mp4 becomes the UUID
                                        // followed by .mp4, and show a bundled icon.
                                        String extensionName = sourceBigImagePath.substring(sourceBigImagePath.lastIndexOf("/") + 1);
                                        extensionName = extensionName.substring(extensionName.lastIndexOf(".") + 1);
                                        extensionName = imageName + "." + extensionName;
                                        String imagePath = PublicUtil.getAppFile(context) + "/" + extensionName;
                                        FileUtil.copyFile(sourceBigImagePath, imagePath);
                                        jsonObject.put("bigimageUrl", PublicUtil.getCordovaFilePrefix(context) + extensionName);
                                        jsonObject.put("imageUrl", PublicUtil.getCordovaPrefix(context) + "icon_video.png");
                                    } else if (CommonUtil.isAudioFileType(mimeType)) {
                                        String extensionName = sourceBigImagePath.substring(sourceBigImagePath.lastIndexOf("/") + 1);
                                        extensionName = extensionName.substring(extensionName.lastIndexOf(".") + 1);
                                        extensionName = imageName + "." + extensionName;
                                        String imagePath = PublicUtil.getAppFile(context) + "/" + extensionName;
                                        FileUtil.copyFile(sourceBigImagePath, imagePath);
                                        jsonObject.put("bigimageUrl", PublicUtil.getCordovaFilePrefix(context) + extensionName);
                                        jsonObject.put("imageUrl", PublicUtil.getCordovaPrefix(context) + "icon_audio.png");
                                    }
                                    // A MIME type matching none of the three still yields an entry
                                    // holding only mediaType and imageId.
                                    jsonObject.put("imageId", imageName);
                                    fileInfoArray.add(jsonObject);

                                }
                                // Recorded audio replies type "2" and resultCode "0" with the
                                // array, matching setRecordAudio's reply shape; camera and pick
                                // replies carry only data.
                                if ("endRecordAudio".equals(action)) {
                                    resultObject.put("type", "2");
                                    resultObject.put("resultCode", "0");
                                    resultObject.put("data", fileInfoArray);
                                } else {
                                    resultObject.put("data", fileInfoArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Errors follow the same split: recorded audio gets type "2",
                                // resultCode "1", message and empty data, while the others get -1
                                // and msg.
                                if ("endRecordAudio".equals(action)) {
                                    resultObject.put("type", "2");
                                    resultObject.put("resultCode", "1");
                                    JSONObject jsonObject = new JSONObject();
                                    resultObject.put("message", e.getMessage());
                                    resultObject.put("data", jsonObject);
                                } else {
                                    resultObject.put("resultCode", "-1");
                                    resultObject.put("msg", e.getMessage());
                                }

                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            if (mH5BridgeContext != null) {
                                mH5BridgeContext.sendBridgeResult(resultObject);
                            }
                        }
                    }.execute();
                } else if (mH5BridgeContext != null) {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("resultCode", "-1");
                    mH5BridgeContext.sendBridgeResult(resultObject);
                }
            } else if (requestCode == 1) {
                // Return from the location settings screen: GPS is rechecked and success or -1 is
                // sent.
                if (CommonUtil.isGPSAvailable(activity)) {
                    setSuccess(mH5BridgeContext);
                } else {
                    setError("-1", activity.getString(R.string.ebei_operate_with_permission), mH5BridgeContext);
                }
            }
            // Removal runs whatever the request code, so after this call the handler no longer
            // receives results.
            H5ActivityResultManager.getInstance().remove(this);
        }

    }

    /**
     * Asks for the storage permission group and on a grant runs pickFile; the rationale dialog's
     * button and a denial reply -1 with the permission message, and the denial also shows a toast.
     */
    private void pickImage(H5Event event, H5BridgeContext h5BridgeContext) {
        final Activity activity = event.getActivity();
        PermissionUtils.permission("android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(PermissionUtils utils, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                DialogHelper.showRationaleDialog(utils, shouldRequest, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        if (h5BridgeContext != null) {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("resultCode", "-1");
                            resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                            h5BridgeContext.sendBridgeResult(resultObject);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                Log.d("onGranted:" + permissionsGranted.toString());
                pickFile(event, h5BridgeContext);
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Log.d("onDenied:" + "permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                ViewUtil.toastMsg(event.getActivity(), R.string.ebei_operate_with_permission);

                if (h5BridgeContext != null) {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("resultCode", "-1");
                    resultObject.put("msg", activity.getString(R.string.ebei_operate_with_permission));
                    h5BridgeContext.sendBridgeResult(resultObject);
                }
            }
        }).request();

    }

    private void pickFile(H5Event event, H5BridgeContext h5BridgeContext) {
        Activity activity = event.getActivity();
        JSONObject param = event.getParam();
        int mediaType = param.containsKey("mediatype") ? param.getInteger("mediatype") : 0;
        if (mediaType < 1) {
            mediaType = 1;
        } else if (mediaType > 7) {
            mediaType = 7;
        }
        boolean isExcludeImage = true;
        boolean isExcludeVideo = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        if (mediaType > 0) {
            isExcludeImage = !(mediaType == 1 || mediaType == 3 || mediaType == 5 || mediaType == 7);
            isExcludeVideo = !(mediaType == 2 || mediaType == 3 || mediaType == 6 || mediaType == 7);
        }
        StringBuffer fileType = new StringBuffer();
        if (!isExcludeImage) {
            if (fileType.length() > 0) {
                fileType.append(",");
            }
            fileType.append("image/*");
        }
        if (!isExcludeVideo) {
            if (fileType.length() > 0) {
                fileType.append(",");
            }
            fileType.append("video/*");
        }
        if (fileType.indexOf(",") > -1) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, fileType.toString().split(","));
        } else {
            intent.setType(fileType.toString());
        }
        // Started with REQUEST_PICK so onGetResult takes the Uri branch.
        activity.startActivityForResult(intent, SPConstants.REQUEST_PICK);
        registerActivityResult(event, h5BridgeContext);
    }

    /**
     * Uploads each entry of the files array in order, then asks HttpUtil for URLs of the uploaded
     * names. The URL array is sent only when every upload succeeded and the URL count equals the
     * name count; a missing or empty array, a failed upload or a count mismatch sends
     * UNKNOWN_ERROR.
     */
    private void uploadFile(H5Event event, final H5BridgeContext h5BridgeContext) {
        final Activity activity = event.getActivity();
        new AsyncTask<String, Void, String>() {

            private JSONObject resultObject = new JSONObject();
            private boolean isSuccess;

            @Override
            protected String doInBackground(String... strings) {
                JSONObject param = event.getParam();
                JSONArray files = param.getJSONArray("files");
                JSONArray resultArray = new JSONArray();
                if (files != null && files.size() > 0) {
                    List<String> fileNameList = new ArrayList<String>();
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < files.size(); i++) {
                        String fileUrl = files.getString(i);
                        // Each entry is a Cordova file URL mapped to a local path. The upload name
                        // is the last path segment without its extension: /a/b/photo.jpg gives
                        // photo, a name whose only dot is at index 0 such as .nomedia keeps it,
                        // and a path ending in a slash keeps the whole path.
                        String localPath = PublicUtil.getPathByCordovaFile(activity, fileUrl);
                        int index = localPath.lastIndexOf("/");
                        String fileName = localPath;
                        if (index > -1) {
                            if (index < localPath.length() - 1) {
                                fileName = localPath.substring(index + 1);
                            }
                        }
                        //移除文件的类型
                        index = fileName.lastIndexOf(".");
                        if (index > 0) {
                            fileName = fileName.substring(0, index);
                        }
                        // One Bundle is shared by every upload in the loop; the first failure
                        // returns with isSuccess still false.
                        boolean uploadSuccess = HttpUtil.uploadFile(fileName, localPath, bundle);
                        if (!uploadSuccess) {
                            return null;
                        }
                        fileNameList.add(fileName);
                    }

                    // URLs are requested once for the whole name list after all uploads, not per
                    // file.
                    List<String> fileUrlList = HttpUtil.getFileUrl(fileNameList);
                    for (String fileurl : fileUrlList) {
                        resultArray.add(fileurl);
                    }

                    resultObject.put("data", resultArray);
                    if (resultArray.size() == fileNameList.size()) {
                        isSuccess = true;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (h5BridgeContext != null) {
                    if (isSuccess) {
                        h5BridgeContext.sendBridgeResult(resultObject);
                    } else {
                        h5BridgeContext.sendError(event, H5Event.Error.UNKNOWN_ERROR);
                    }
                }
            }
        }.execute();

    }

    /**
     * Logs each event and returns false, so this plugin never intercepts a call.
     */
    @Override
    public boolean interceptEvent(final H5Event event, H5BridgeContext h5BridgeContext) {
        Log.i("interceptEvent : action = " + event.getAction() + ", param = " + event.getParam());
        return false;
    }

    /**
     * 打开蓝牙设置
     */
    private void setBlueTooth(H5Event event, H5BridgeContext h5BridgeContext) {
        // Opens the system Bluetooth settings screen and sends no reply.
        Activity activity = event.getActivity();
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Replies resultCode "0" when CommonUtil reports Bluetooth available and "2" otherwise.
     */
    private void getBlueToothStatus(H5Event event, H5BridgeContext h5BridgeContext) {
        Activity activity = event.getActivity();
        JSONObject resultObject = new JSONObject();
        if (CommonUtil.isBluetoothAvailable(activity)) {
            resultObject.put("resultCode", "0");
        } else {
            resultObject.put("resultCode", "2");
        }
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(resultObject);
        }
    }


    /**
     * Registers the 34 action constants plus h5PageShouldLoadUrl with the container filter; a new
     * action needs an entry here as well as a branch in handleEvent.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(HIDE_TITLE_BAR);
        filter.addAction(SHOW_TITLE_BAR);
        filter.addAction(HIDE_STATUS_BAR);
        filter.addAction(SHOW_STATUS_BAR);
        filter.addAction(GET_USER_INFO);
        filter.addAction(LOGOUT);
        filter.addAction(TAKE_PHOTO);
        filter.addAction(UPLOAD_FILE);
        filter.addAction(PREVIEW_FILE);
        filter.addAction(OPEN_DOOR);
        filter.addAction(SET_AD_PAGE);
        filter.addAction(TITLE_BACK_BUTTON_HIDDEN);
        filter.addAction(GET_APP_CACHE);
        filter.addAction(CLEAR_APP_CACHE);
        filter.addAction(IS_NOTIFICATION_ENABLED);
        filter.addAction(GO_SET_NOTIFICATION);
        filter.addAction(PAY_BY_APP);
        filter.addAction(HOMEPAGE_EXIT);
        filter.addAction(REFRESH_TOKEN);
        filter.addAction(CHANGE_USER_INFO);
        filter.addAction(SHARE_BY_APP);
        filter.addAction(GET_NET_TYPE);
        filter.addAction(HTTP_REQUEST);
        filter.addAction(GET_LOCATION_PERMISSION);
        filter.addAction(GET_LOCATION_STATUS);
        filter.addAction(GET_APP_VERSION);
        filter.addAction(SET_BLUE_TOOTH);
        filter.addAction(GET_BLUE_TOOTH_STATUS);
        filter.addAction(SAVE_PHOTO_ALBUM);
        filter.addAction(SET_RECORD_AUDIO);
        filter.addAction(SPEECH_TRANSCRIBER);
        filter.addAction(GET_ALBUM_STATUS);
        filter.addAction(GET_MICRO_STATUS);
        filter.addAction(SET_PERMISSION);
        filter.addAction("h5PageShouldLoadUrl");
    }
}
