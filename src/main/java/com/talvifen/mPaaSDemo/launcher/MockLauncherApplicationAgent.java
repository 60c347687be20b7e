/*
 * Boots the mPaaS Quinoxless framework and the app-wide services, and holds the signed-in user as
 * static state for the rest of the app. attachBaseContext installs multidex and calls setup with a
 * callback whose onPostInit registers JSAPIs, the Nebula init service, the H5 providers and an
 * in-process notification receiver. onCreate then calls QuinoxlessFramework.init(), stores the
 * application in the static context, and starts crash handling, analytics, activity tracking,
 * client logging, the audio converter and a connectivity receiver that reports the network type to
 * web pages. setUser fills the static user fields, saves the user through SPManager and switches
 * the per-user database; getCurrentUser rebuilds them from the saved account when the cache is
 * empty. The static accessors rely on onCreate having set context first.
 */
package com.talvifen.mPaaSDemo.launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.provider.H5ReplaceResourceProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.application.CrashHandler;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.nebula.H5AppCenterPresetProviderImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.H5NebulaFileProviderImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.H5NebulaInitService;
import com.talvifen.mPaaSDemo.launcher.nebula.H5NebulaInitServiceImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.H5ResProviderImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.H5UaProviderImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.H5ViewProviderImpl;
import com.talvifen.mPaaSDemo.launcher.nebula.PresetAmrPipeline;
import com.talvifen.mPaaSDemo.launcher.nebula.rpc.CommonInterceptor;
import com.talvifen.mPaaSDemo.launcher.nebula.rpc.RpcDemoClient;
import com.talvifen.mPaaSDemo.launcher.receiver.AJNotificationReceiver;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.util.RootUtils;
import com.talvifen.mPaaSDemo.launcher.util.Utils;
import com.galsatix.media.library.JsMediaClient;
import com.mpaas.mas.adapter.api.MPLogger;
import com.sensorsdata.analytics.android.sdk.SensorsUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MockLauncherApplicationAgent extends Application {

    private String TAG = "MockLauncherApplicationAgent";
    /**
     * Account of the current user, written only by setUser; getDBName and getUserAccount both
     * return it.
     */
    private static String mUserAccount;
    /**
     * Null until onCreate assigns it, so static helpers that call getContext before then get null.
     */
    private static Context context;
    /**
     * Cached current user; getCurrentUser reloads it when it is null or its account is empty.
     */
    private static User mUser;

    /**
     * Does nothing below API 28. Each reflection block catches its own exceptions, so a failure in
     * one does not stop the other.
     */
    public static void closeAndroidPDialog(){
        if (Build.VERSION.SDK_INT < 28)  return;
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver and returns
            // the process's ActivityThread, whose mHiddenApiWarningShown flag is then set to true.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The database name is the user account. It is null until setUser runs, directly or through
     * getCurrentUser.
     */
    public static String getDBName(){
        return mUserAccount;
    }

    /**
     * Lazy reload. For example, after a process restart mUser is null, the saved "userAccount" is
     * read (default ""), UserDao looks it up, and only a found user with a non-empty account is
     * cached through setUser, which also switches the database. Otherwise the old mUser is
     * returned as is, which may be null.
     */
    public static User getCurrentUser() {
        if (mUser == null || StringUtil.isStringNullOrEmpty(mUser.getUserAccount())) {
            Context context = getContext();
            String userAccount = SPManager.getInstance(context).get("userAccount", "");
            User user = UserDao.getInstance().getUserByAccount(userAccount);
            if (user != null && !StringUtil.isStringNullOrEmpty(user.getUserAccount())) {
                setUser(user);
            }
        }
        return mUser;
    }

    public static String getUserAccount() {
        return mUserAccount;
    }

    /**
     * Resets the per-launch flags on every process start: not logged in, message view not ready,
     * no push message ids, version not yet checked. It reads the static context, so it must run
     * after onCreate assigns it.
     */
    private void initData() {
        SPManager.getInstance(context).put("isLoginSuccess", false);
        SPManager.getInstance(getContext()).put("NEBULANOTIFY_messageViewInit", false);
        SPManager.getInstance(context).put("pushMsgIds", "");
        SPManager.getInstance(context).put("isCheckVersion", false);
    }



    private RpcDemoClient demoClient;

    private void initRpcConfig(RpcService rpcService) {
        // 初始化RPC调用上下文信息
        RpcInvokeContext rpcContext = rpcService.getRpcInvokeContext(demoClient);
        // 设置RPC接口调用的超时时间,单位为毫秒
        rpcContext.setTimeout(60 * 1000L);
        // 设置自定义RPC调用header头信息
        Map<String, String> headers = new HashMap<>();
        headers.put("key1", "val1");
        headers.put("key2", "val2");
        rpcContext.setRequestHeaders(headers);
        // 设置自定义RPC请求拦截器
        rpcService.addRpcInterceptor(OperationType.class, new CommonInterceptor());
    }

    /**
     * user must be non-null, since getUserAccount is called on it. mUserAccount is set before
     * changeDBHelper, so getDBName already returns the new account once the database is switched.
     */
    public static void setUser(User user) {
        mUser = user;
        Context context = MockLauncherApplicationAgent.getContext();
        MockLauncherApplicationAgent.mUserAccount = user.getUserAccount();
        SPManager.getInstance(context).put("userAccount", user.getUserAccount());
        SPManager.getInstance(context).put("userId", user.getUserId());
        SPManager.getInstance(context).put("userName", user.getUserName());
        SPManager.getInstance(context).put("userPassword", user.getPassword());
        SPManager.getInstance(context).put("userSig", user.getUserSig());
        // 按用户分DB
        CommonDBHelper.changeDBHelper(MockLauncherApplicationAgent.mUserAccount);
    }

    private TaskScheduleService taskService;

    /**
     * Runs before onCreate. The callback body runs later, once the framework has finished its
     * basic init, which onCreate triggers.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class that may lie in a secondary dex is loaded.
        MultiDex.install(this);
        QuinoxlessFramework.setup(MockLauncherApplicationAgent.this, new IInitCallback() {
            @Override
            public void onPostInit() {
                Log.i("QuinoxlessFramework.setup onPostInit");
                // 注册H5调用原生的JSAPI
                PublicUtil.registerJSAPI();
                // mpaas Framework基础组建部分初始化完成 可以做一些服务的注册
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(H5NebulaInitService.class.getName(), new H5NebulaInitServiceImpl());
                // 预处理预置的录音文件
                new Thread(new PresetAmrPipeline()).start();

                // Providers are keyed by the provider interface's class name, which is the key
                // Nebula uses to look each one up.
                H5Utils.setProvider(H5AppCenterPresetProvider.class.getName(), new H5AppCenterPresetProviderImpl());
                // Anonymous provider that only returns a fixed bundle name.
                H5Utils.setProvider(H5ReplaceResourceProvider.class.getName(), new H5ReplaceResourceProvider() {
                    @Override
                    public String getReplaceResourcesBundleName() {
                        return "com-mpaas-nebula-adapter-mpaasnebulaadapter";
                    }
                });
                H5Utils.setProvider(H5ViewProvider.class.getName(), new H5ViewProviderImpl());
                // These two register themselves through static methods instead of a direct
                // setProvider call here.
                H5ResProviderImpl.register();
                H5UaProviderImpl.register();
                H5Utils.setProvider(H5NebulaFileProvider.class.getName(), new H5NebulaFileProviderImpl());
                // Registered on LocalBroadcastManager, so the receiver only hears in-process
                // broadcasts of these two actions.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("NEBULANOTIFY_messageViewInit");
                intentFilter.addAction("NEBULANOTIFY_pushService");
                LocalBroadcastManager.getInstance(base).registerReceiver(new AJNotificationReceiver(), intentFilter);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed init is only printed, and startup goes on.
        try {
            QuinoxlessFramework.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before CrashHandler, Utils, SPManager and initData, which all use this
        // context.
        context = this;
        CrashHandler.getInstance().init(this);
            SensorsUtil.initSensorsDataSDK(this);
        //注册Activity生命周期管理器，获取当前Activity
        ApplicationUtil.getInstance().setApplication(this).registerActivityLifecycleCallbacks();

        //注册Utils
        Utils.init(context);

        // Client-launch reporting and auto-logging run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MPLogger.reportClientLaunch();
                MPLogger.enableAutoLog();
            }
        }).start();

        // Defaults to false, so the root check and its toast happen once, on the first launch
        // after install or after app data is cleared.
        boolean firstLaunch = SPManager.getInstance(getContext()).get("firstLaunch", false);
        if (!firstLaunch) {
            SPManager.getInstance(getContext()).put("firstLaunch", true);
            if (RootUtils.isDeviceRooted()) {
                ViewUtil.toastMsg(context, "该设备可能已经被Root， 请谨慎使用");
            }
        }

        //解决Android P弹出限制对话框
        closeAndroidPDialog();

        initData();

        // Only success is logged; onFailure has no body.
        AndroidAudioConverter.load(context, new ILoadCallback() {
            @Override
            public void onSuccess() {
                Log.i("AndroidAudioConverter init success");
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        // Registered at runtime, so it still receives CONNECTIVITY_CHANGE on versions that stop
        // delivering it to manifest receivers. Each broadcast sends
        // {"resultCode":"1","status":<value from CommonUtil.getNetType>} to the web layer under
        // "network_status_changed".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject paramsJSON = new JSONObject();
                int netStatusCode= CommonUtil.getNetType(context);
                paramsJSON.put("resultCode","1");
                paramsJSON.put("status",netStatusCode);
                PublicUtil.sendDataWarpToWeb("network_status_changed", paramsJSON, null);
            }
        }, intentFilter);
        JsMediaClient.init(this);
    }
}
