package com.galsatix.media.library;

import android.app.Activity;
import android.app.Application;

import com.galsatix.media.library.listener.VideoStateListener;
import com.galsatix.media.library.options.VideoOptions;

/**
 * 对讲功能集成的主要类，使用时初始化预备任务尽量在Application的onCreate方法中调用
 */
public class JsMediaClient {

    /**
     * 1.初始化JsMedia
     *
     * @param application 上下文Application
     */
    public static void init(Application application) {
        // Call once, before any other method here, ideally from Application.onCreate. The
        // manager's context, ringtone helper and media SDK object are set only by this call.
        JsMediaManager.getInstance().init(application);
    }

    /**
     * 获取当前对讲功能是否在进行中
     *
     * @return true:已经开启对讲  false:未开启对讲
     */
    public static boolean isTalking() {
        return JsMediaManager.getInstance().isTalking();
    }

    /**
     * 结束接听界面
     */
    public static void finishCallView() {
        JsMediaManager.getInstance().finishCallActivity();
    }

    /**
     * 显示接听界面，使用默认的VideoOptions
     *
     * @param activity Activity注意：只能为Activity
     */
    public static void showCallView(Activity activity) {
        // With null options the manager falls back to VideoOptions.createSimple(). A null listener
        // keeps whatever listener an earlier call stored.
        JsMediaManager.getInstance().toCallActivity(activity, null, null);
    }

    /**
     * 启动对讲服务
     *
     * @param activity Activity注意：这里只能为Activity
     * @param options  VideoOptions 对讲服务参数定义
     */
    public static void showTalkView(Activity activity, VideoOptions options) {
        // Starts TalkService instead of an answer screen. It needs a non-null baseEntity in the
        // options.
        JsMediaManager.getInstance().toCallService(activity, options, null);
    }

    /**
     * 显示接听界面
     * 由VideoOptions的baseEntity字段决定启动的是哪个Activity
     *
     * @param activity Activity注意：只能为Activity
     * @param options  VideoOptions 注意：对讲服务参数定义
     */
    public static void showCallView(Activity activity, VideoOptions options) {
        // A LotEntity, JcEntity, LocalLotEntity or LocalJcEntity in options selects the answer
        // activity to open.
        JsMediaManager.getInstance().toCallActivity(activity, options, null);
    }

    /**
     * 启动对讲服务
     *
     * @param activity Activity注意：这里只能为Activity
     * @param options  VideoOptions 对讲服务参数定义
     * @param listener 设置对讲结果回调
     */
    public static void showTalkView(Activity activity, VideoOptions options, VideoStateListener listener) {
        JsMediaManager.getInstance().toCallService(activity, options, listener);
    }

    /**
     * 显示接听界面
     * 由VideoOptions的baseEntity字段决定启动的是哪个Activity
     *
     * @param activity Activity注意：只能为Activity
     * @param options  VideoOptions 注意：对讲服务参数定义
     * @param listener 设置对讲结果回调
     */
    public static void showCallView(Activity activity, VideoOptions options, VideoStateListener listener) {
        JsMediaManager.getInstance().toCallActivity(activity, options, listener);
    }
}
