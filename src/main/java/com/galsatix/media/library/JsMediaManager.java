/*
 * Holds the process-wide intercom state in one eagerly built singleton and links the app, the
 * media SDK and the call screens. init must run first: it registers lifecycle callbacks, prepares
 * call music, creates the SDK object with its status watcher and sets up the HTTP client.
 * toCallActivity and toCallService copy a VideoOptions into the shared fields (device id, entity,
 * user, signalling IP and port, call flag), then start a screen or TalkService. Screens register
 * in activityMap; each SDK status goes to them on their UI threads and to the single
 * VideoStateListener. A count of started activities tells foreground from background to start or
 * stop WindowShowService.
 */
package com.galsatix.media.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.company.mediactrl.IMediaCtrlSDK;
import com.company.mediactrl.IVidoTalkStatus;
import com.galsatix.media.library.server.ServerConfig;
import com.galsatix.media.library.server.ServerHost;
import com.galsatix.media.library.activity.jc.JcAnswerActivity;
import com.galsatix.media.library.activity.jc.LocalJcAnswerActivity;
import com.galsatix.media.library.activity.lot.LocalLotAnswerActivity;
import com.galsatix.media.library.activity.lot.LotAnswerActivity;
import com.galsatix.media.library.activity.lot.LotTalkVideoActivity;
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.domain.BaseEntity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.LocalLotEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.MobileInfo;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.domain.VideoHook;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.listener.VideoStateListener;
import com.galsatix.media.library.options.VideoOptions;
import com.galsatix.media.library.service.TalkService;
import com.galsatix.media.library.service.WindowShowService;
import com.galsatix.media.library.utils.ObjectHelper;
import com.galsatix.media.library.utils.StringUtils;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.ViewLogicManage;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered with the Application in init, so the lifecycle overrides below see every activity of
 * the process, not only the call screens.
 */
public class JsMediaManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Built when the class loads, so getInstance never returns null, but the fields it relies on
     * stay null until init runs.
     */
    private static final JsMediaManager sInstance = new JsMediaManager();
    private String token;
    /**
     * Number of activities between onStart and onStop; 0 means the app is in the background.
     */
    private int started = 0;
    private Context context;
    private boolean isTalking = false;
    private IMediaCtrlSDK videoTalkObj = null;
    /**
     * Default signalling address. The options replace the IP only when it is non-empty, but they
     * always replace the port. The server setting (ServerHost) replaces the IP.
     */
    private String signalIP = ServerHost.ip("203.0.113.10");
    private int signalPort = 10989;
    /**
     * Stays empty until toCallActivity or toCallService copies the options' speak id, and reqTalk
     * sends it to the SDK as the target.
     */
    private String deviceId = "";        //传入的设备编号
    private BaseEntity baseEntity = null;
    private ViewLogicManage mVoipViewLogicManage;
    private UserInfo userInfo = null;
    /**
     * Taken from VideoOptions.isCall on every toCallActivity or toCallService call.
     */
    private boolean isCall = true;
    VideoStateListener videoStateListener;
    //管理对讲功能的activity
    protected Map<String, BaseActivity> activityMap;
    /**
     * Set from outside through setBackGroundCall; the next resumed activity starts TalkService and
     * clears it.
     */
    private boolean isBackGroundCall = false;

    private JsMediaManager() {
        activityMap = new HashMap<String, BaseActivity>();
    }

    public static JsMediaManager getInstance() {
        return sInstance;
    }

    /**
     * 获取手机信息
     */
    @SuppressLint("MissingPermission")
    public static MobileInfo getPhoneInfo(Context ctx) {
        // Without a TelephonyManager an empty MobileInfo is returned.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        MobileInfo mi = new MobileInfo();
        if (tm != null) {
            // Any exception, such as a missing permission, ends the filling early, so the fields
            // set before it are returned and the rest stay unset.
            try {
                String IMEI = tm.getDeviceId();
                if (IMEI != null)
                    mi.setMobileImei(IMEI);
                else {
                    // Falls back to the Settings ANDROID_ID when the telephony device id is null.
                    IMEI = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    mi.setMobileImei(IMEI);
                }

                String mIMSI = tm.getSubscriberId();
                mi.setMobileImsi(mIMSI); /* 设置IMSI号 */

                String mType = Build.MODEL;
                mi.setMobileModel(mType); /* 设置手机型号 */

                String mMobileBrand = Build.BRAND;
                mi.setMobileBrand(mMobileBrand); /* 设置手机品牌 */

                String tel = tm.getLine1Number();
                mi.setMobileNum1(tel); /* SIM卡 */

                String Release = Build.VERSION.RELEASE;
                mi.setSysVersion(Release); /* 设置系统版本号 */

                tm.getNetworkOperatorName(); /* 运营商名称，未使用 */
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mi;

    }

    public static String getResource(Context context) {
        // Builds the id passed to the SDK login from the phone id, or from the Wi-Fi MAC when that
        // id is empty.
        String imie = getPhoneInfo(context.getApplicationContext()).getMobileImei();
        if (StringUtils.isEmpty(imie)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            imie = wifi.getConnectionInfo().getMacAddress();
        }

        // Prefixes the hex form of the string hash; for the string "a" the hash is 97, hex "61",
        // giving "A161". Equal ids give the same result on each run.
        return "A1" + Integer.toHexString(imie.hashCode());
    }

    private void initOkHttp(Application context) {
        OkHttpUtils.init(context);
        // Each timeout is 20000 ms, that is 20 seconds, for every request made through
        // OkHttpUtils.
        OkHttpUtils.getInstance()
                .setConnectTimeout(20000)               //全局的连接超时时间
                .setReadTimeOut(20000)                  //全局的读取超时时间
                .setWriteTimeOut(20000)                 //全局的写入超时时间
                .setCookieStore(new PersistentCookieStore());
    }

    public void addActivity(String key, BaseActivity activity) {
        // The same key replaces the earlier activity, and the listener gets the START hook every
        // time.
        activityMap.put(key, activity);
        videoChangeState(VideoHook.START);
    }

    /**
     * 通知activity进行状态更新
     */
    public void callBack(final int status) {
        // Each status is posted to every registered screen's UI thread, so callers on SDK threads
        // can use it.
        for (Map.Entry<String, BaseActivity> entry : activityMap.entrySet()) {
            final BaseActivity activity = entry.getValue();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onStateChanged(status);
                    }
                });
            }
        }
    }

    /**
     * 主程序退出，清除资源
     */
    public void destory() {
        // stopTalk already clears isTalking; the listener is dropped last so no later hook or
        // status reaches it.
        this.stopTalk(false);
        this.setTalking(false);
        this.videoStateListener = null;
    }

    public void doVoipMusic(VoipMusicType musicType) {
        // Skips play while music is playing and stop while it is not; init and close are not
        // guarded, and close also clears the flag.
        if ((isPlayCall.get() && musicType == VoipMusicType.play) || (!isPlayCall.get() && musicType == VoipMusicType.stop)) {
            return;
        }
        switch (musicType) {
            case init:
                // Needs mVoipViewLogicManage, which init creates just before calling here.
                mVoipViewLogicManage.initVoipCallMusic(context);
                break;
            case play:
                isPlayCall.set(true);
                mVoipViewLogicManage.playVoipCallMusic();
                break;
            case close:
                isPlayCall.set(false);
                mVoipViewLogicManage.closeVoipCallMusic();
                break;
            case stop:
                isPlayCall.set(false);
                mVoipViewLogicManage.stopVoipCallMusic();
                break;
            default:
                break;
        }
    }

    /**
     * 结束接听界面
     */
    public void finishCallActivity() {
        //停止接听界面
        for (Map.Entry<String, BaseActivity> entry : activityMap.entrySet()) {
            // Finishes each screen still in the map; entries leave the map only through
            // removeActivity.
            final BaseActivity activity = entry.getValue();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public BaseEntity getBaseEntity() {
        return baseEntity;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 初始化对讲程序
     *
     * @param context Context
     */
    public void init(Application context) {
        // Registering first means activities started after init already count in started.
        context.registerActivityLifecycleCallbacks(this);
        this.context = context;
        mVoipViewLogicManage = new ViewLogicManage();
        doVoipMusic(VoipMusicType.init);
        // Creates the SDK object and hooks the status watcher, so loginTalkVideo and reqTalk find
        // it ready.
        videoTalkObj = new IMediaCtrlSDK();
        videoTalkObj.registerVoipStatusWatcher(iVidoTalkStatus);
        initOkHttp(context);
    }

    public boolean isBackGroundCall() {
        return isBackGroundCall;
    }

    public boolean isCall() {
        return isCall;
    }

    /**
     * 获取当前对讲功能是否在进行中
     *
     * @return true:已经开启对讲  false:未开启对讲
     */
    public boolean isTalking() {
        return isTalking;
    }

    /**
     * 登录信令服务器
     */
    public int loginTalkVideo(boolean isToast) {
        int status = -1;
        // Creates the SDK object lazily when init has not done so.
        if (videoTalkObj == null) {
            videoTalkObj = new IMediaCtrlSDK();
            videoTalkObj.registerVoipStatusWatcher(iVidoTalkStatus);
        }
        String UUID = JsMediaManager.getResource(this.context);
        // Logs in with the current signalIP and signalPort, so toCallActivity or toCallService
        // should have run to take values from the options.
        status = videoTalkObj.initMediaSDK(signalIP, signalPort, UUID);
        // Without a toast the raw status is returned and isTalking is left untouched.
        if (!isToast) return status;
        // Both 0 and 1 count as a successful login here.
        if (status == 0 || status == 1) {
            isTalking = true;
            T.showShort(context, "登录信令服务器成功");
        } else {
            T.showShort(context, "登录信令服务器失败");
        }
        return status;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //从后台回到前台时，如有后台来电则重新启动对讲服务
        Log.d("cxd", "******   onActivityResumed ******* isBackGroundCall " + isBackGroundCall);
        // Starts TalkService once on the first resume after a background call, then clears the
        // flag so later resumes do nothing.
        if (isBackGroundCall) {
            Intent intent = new Intent();
            intent.setClass(activity, TalkService.class);
            activity.startService(intent);
            isBackGroundCall = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the start taking the count from 0 to 1 means the app came to the
        // foreground. With two screens open, stopping one leaves 1, stopping the other brings 0.
        if (started++ == 0) {//后台返回前台
            Log.e("cxd", "应用在前台了！！！");
            // The floating window starts only while a talk is on and the first shown screen is not
            // LotTalkVideoActivity.
            if (isTalking && !(activity instanceof LotTalkVideoActivity) && context != null) {
                Intent intentService = new Intent(activity, WindowShowService.class);
                activity.startService(intentService);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: reaching 0 means the last visible activity stopped, so the floating
        // window service is stopped.
        if (--started == 0) {//前台进入后台
            Log.e("cxx", "应用在后台了！！！");
            if (activity != null) {
                Intent intentService = new Intent(activity, WindowShowService.class);
                activity.stopService(intentService);
            }
        }
    }

    public void removeActivity(String key) {
        // Always reports the FINISH hook; use the two-argument form to remove without it.
        removeActivity(key, true);
    }

    public int reqTalk(SurfaceView surfaceView, boolean isToast) {
        int ret = -1;
        if (videoTalkObj == null) {
            // Login here creates the SDK object if missing, without toasts.
            loginTalkVideo(false);
        }
        // Needs a SurfaceView, whose holder the SDK draws into, and the deviceId set by the last
        // options.
        ret = videoTalkObj.reqMediaTalk(deviceId, surfaceView, surfaceView.getHolder(), 0x43);
        Log.d("cxd", "reqTalk xxx = " + ret);
        if (ret == 0) { //返回0表示对讲请求成功
            // Success sets isTalking on every API level. Failure always clears it.
            setTalking(true);
            if (isToast) {
                T.showShort(context, "请求对讲成功");
            }
        } else {
            setTalking(false);
            if (isToast) {
                T.showShort(context, "请求对讲失败");
            }
        }

        return ret;
    }

    //IVidoTalkStatus 是对讲signal状态回调的接口。SDK通过IVidoTalkStatus回调方法状态值，并根据不同的值抛给处理方
    public IVidoTalkStatus iVidoTalkStatus = new IVidoTalkStatus() {
        @Override
        public void videoTalkStatusChanged(int value) {
            Log.d("cxd", "videoTalkStatusChanged ----> status = " + value);
            callBack(value);
            videoChangeState(value);
        }
    };

    /**
     * True while the call music is playing; read and set by doVoipMusic.
     */
    private AtomicBoolean isPlayCall = new AtomicBoolean(false);

    public void resetSurfaceView(SurfaceView surfaceView) {
        if (videoTalkObj != null) {
            // Does nothing when no SDK object exists yet.
            videoTalkObj.resetSurfaceView(surfaceView.getHolder().getSurface());
        }
    }

    public void setBackGroundCall(boolean backGroundCall) {
        isBackGroundCall = backGroundCall;
    }

    public void setBaseEntity(BaseEntity baseEntity) {
        this.baseEntity = baseEntity;
    }

    public void setCall(boolean call) {
        isCall = call;
    }

    public void setTalkSilence(boolean isSilence) {
        // Relies on init or loginTalkVideo having created videoTalkObj.
        videoTalkObj.setTalkSilence(isSilence);
    }

    public void setTalking(boolean talking) {
        isTalking = talking;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int stopTalk(boolean ishowToast) {
        // Returns -1 without touching isTalking when the SDK object does not exist.
        if (videoTalkObj == null) {
            if (ishowToast) {
                T.showShort(context, "未初始化");
            }
            return -1;
        }
        // isTalking is cleared before the SDK call, so it stays false even when stopping fails.
        setTalking(false);
        int result = 0;
        result = videoTalkObj.stopJsstMediaTalk();

        if (result == 0) {
            if (ishowToast) {
                T.showShort(context, "停止对讲成功");
            }
        } else {
            if (ishowToast) {
                T.showShort(context, "停止对讲失败");
            }
        }
        return result;
    }

    /**
     * 启动接听界面
     *
     * @param videoOptions 实体类
     */
    public void toCallActivity(Activity activity, VideoOptions videoOptions, VideoStateListener videoStateListener) {
        if (videoOptions == null) {
            // A null options object is replaced by VideoOptions.createSimple, so the
            // requireNonNull below checks that default.
            videoOptions = VideoOptions.createSimple();
        }
        if (videoStateListener != null) {
            // A null listener keeps the one set earlier, so it carries over between calls until
            // destory clears it.
            this.videoStateListener = videoStateListener;
        }
        Log.d("options == ", JSON.toJSONString(videoOptions));
        ObjectHelper.requireNonNull(videoOptions, "VideoOptions is null");
        this.deviceId = videoOptions.getSpeakId();
        this.setBaseEntity(videoOptions.getBaseEntity());
        // A null user also keeps the earlier one, while the entity is always overwritten, even
        // with null.
        if (videoOptions.getUserInfo() != null) {
            this.setUserInfo(videoOptions.getUserInfo());
        }
        if (StringUtils.isNotEmpty(videoOptions.getBaseUrl())) {
            // ServerConfig.baseUrl is static, so this change holds for all later requests in the
            // process.
            ServerConfig.baseUrl = videoOptions.getBaseUrl();
            Log.d("options == ", ServerConfig.baseUrl);
        }
        if (StringUtils.isNotEmpty(videoOptions.getIp())) {
            this.signalIP = videoOptions.getIp();
        }
        this.setCall(videoOptions.isCall());
        // The port is copied even when the IP is kept, so both should be set together in the
        // options.
        this.signalPort = videoOptions.getPort();
        // The activity is chosen by the entity's concrete type. LocalLotEntity extends LotEntity,
        // so it is tested first. Other types reach the requireNonNull check below.
        if (baseEntity instanceof LocalLotEntity) {
            // Every field above is set before the screen starts, so it can read them through the
            // getters of this singleton.
            Intent intent = new Intent(activity, LocalLotAnswerActivity.class);
            activity.startActivity(intent);
        } else if (baseEntity instanceof LotEntity) {
            Intent intent = new Intent(activity, LotAnswerActivity.class);
            activity.startActivity(intent);
        } else if (baseEntity instanceof JcEntity) {
            Intent intent = new Intent(activity, JcAnswerActivity.class);
            activity.startActivity(intent);
        } else if (baseEntity instanceof LocalJcEntity) {
            Intent intent = new Intent(activity, LocalJcAnswerActivity.class);
            activity.startActivity(intent);
        } else {
            // Reached with a null entity, or an entity of none of the four types tested.
            ObjectHelper.requireNonNull(baseEntity, "Type Entity is error");
        }
    }

    /**
     * 启动对讲服务
     *
     * @param videoOptions 实体类
     */
    public void toCallService(Activity activity, VideoOptions videoOptions, VideoStateListener videoStateListener) {
        // Applies the options the same way as toCallActivity, but starts TalkService instead of a
        // screen.
        if (videoOptions == null) {
            videoOptions = VideoOptions.createSimple();
        }
        if (videoStateListener != null) {
            this.videoStateListener = videoStateListener;
        }
        Log.d("options == ", JSON.toJSONString(videoOptions));
        ObjectHelper.requireNonNull(videoOptions, "VideoOptions is null");
        this.deviceId = videoOptions.getSpeakId();
        this.setBaseEntity(videoOptions.getBaseEntity());
        if (videoOptions.getUserInfo() != null) {
            this.setUserInfo(videoOptions.getUserInfo());
        }
        if (StringUtils.isNotEmpty(videoOptions.getBaseUrl())) {
            ServerConfig.baseUrl = videoOptions.getBaseUrl();
            Log.d("options == ", ServerConfig.baseUrl);
        }
        if (StringUtils.isNotEmpty(videoOptions.getIp())) {
            this.signalIP = videoOptions.getIp();
        }
        this.setCall(videoOptions.isCall());
        this.signalPort = videoOptions.getPort();
        // Any non-null entity type is accepted here, unlike the type-based choice in
        // toCallActivity.
        if (baseEntity != null) {
            // With no activity alive (a call pushed to the app in the background) the service
            // starts from the application context given to init.
            Context starter = activity != null ? activity : context;
            Intent intent = new Intent();
            intent.setClass(starter, TalkService.class);
            starter.startService(intent);
        } else {
            ObjectHelper.requireNonNull(baseEntity, "Type Entity is error");
        }
    }

    /**
     * Delivers raw SDK status codes to the listener's statusCode; the VideoHook overload below
     * delivers lifecycle hooks instead.
     */
    public void videoChangeState(int value) {
        if (videoStateListener != null) {
            videoStateListener.statusCode(value);
        }
    }

    public void removeActivity(String key, boolean videoFinish) {
        // Removing a key that is absent still sends FINISH when videoFinish is true.
        activityMap.remove(key);
        if (videoFinish)
            videoChangeState(VideoHook.FINISH);
    }

    public void addActivity(String key, BaseActivity activity, VideoHook hook) {
        activityMap.put(key, activity);
        // Like addActivity(key, activity), but reports the given hook instead of START.
        videoChangeState(hook);
    }

    public void videoChangeState(VideoHook videoHook) {
        if (videoStateListener != null) {
            videoStateListener.videoLifeHook(videoHook);
        }
    }

}
