/*
 * Runs the screen for a live video intercom talk: it asks JsMediaManager to start the talk into a
 * SurfaceView, retrying on failure, and offers mute, speaker/earpiece, hang-up, remote-open and
 * minimize controls. Audio routing follows headset plug broadcasts and whether a wired or
 * Bluetooth headset is present. Minimizing uses picture-in-picture from Android O, and a
 * WindowShowService floating window below O, in which case the media session is kept when this
 * activity ends. Lifecycle callbacks hold a dim wake lock while visible and rebind the surface
 * after resuming. They release the talk on destroy, or when the activity stops while in
 * picture-in-picture with the screen on and unlocked.
 */
package com.galsatix.media.library.activity.jc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PictureInPictureParams;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.company.mediactrl.IVidoTalkStatus;
import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.R;
import com.galsatix.media.library.dialog.CommonDialog;
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.mvp.jvideo.JvideoPresenter;
import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.service.WindowShowService;
import com.galsatix.media.library.utils.AnimateUtil;
import com.galsatix.media.library.utils.RomUtils;
import com.galsatix.media.library.utils.StringUtils;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.WindowUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

public class JcTalkVideoActivity extends BaseActivity implements View.OnClickListener, IVidoTalkStatus, BaseView {
    /**
     * Read by toggleSpeaker before it flips the value: true makes the next toggle route audio to
     * the earpiece, false to the speaker.
     */
    private boolean isVoiceOn = true;  //音频是否是耳机
    /**
     * Mirrors the last mute state sent to JsMediaManager.setTalkSilence, so each tap on the sound
     * control inverts it.
     */
    private boolean isSilent = false;
    /**
     * Read once from JsMediaManager in initViews.
     */
    protected boolean isTalking = false; // 是否在通话中

    private Button authButton;
    private LinearLayout closeSoundLayout;
    private ImageView speakIcon;//音频
    private LinearLayout voiceLayout;

    private LinearLayout soundLayout;//音量log
    private ImageView soundIcon;
    private ImageView userIcon;//用户头像
    private ImageView zoomInIcon;
    private TextView userTypeText;
    private ConstraintLayout rootLayout;
    private SurfaceView surfaceView;
    /**
     * Set when reqTalk succeeds, or at start when opened from the floating window. It gates muting
     * and the surface rebinding in onResume and onRestart.
     */
    private boolean isTalkConnected = false;//是否连上了

    //用户主动离开界面(onUserLeaveHint)
    private boolean isLeavingByUser = false;

    /**
     * Cleared only on the floating-window path below Android O, so that releaseTalkResources keeps
     * the media session running for the window service.
     */
    private boolean canReleaseMedia = true;
    /**
     * Updated only in onPictureInPictureModeChanged. onStop reads it to decide whether to end the
     * talk, and onRestart to decide whether to rebind the surface.
     */
    private boolean isInPip = false;
    private boolean isHangupByUser = false;

    /**
     * Registered both with the local broadcast manager, for WINDOW_BROAD_CAST, and with the
     * context, for headset plugs. Because of this it is unregistered from both.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset plug broadcasts carry a "state" extra: 0 for unplugged and 1 for plugged.
            // The flag is forced before toggling, so unplugging always ends on the speaker and
            // plugging in always ends on the earpiece, whatever the previous state.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    isVoiceOn = false;
                    toggleSpeaker();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isVoiceOn = true;
                    toggleSpeaker();
                }
            } else {
                String intentVal = intent.getAction();
                if (WINDOW_BROAD_CAST.equals(intentVal)) {
                    showFloatPermissionDialog();
                }
            }
        }
    }

    private MyReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private static final String WINDOW_BROAD_CAST = "window_broad_cast";

    private JvideoPresenter presenter;

    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private boolean shouldFinishOnFloat;//是否默认关闭

    /**
     * Undoes what initViews set up. It can run twice, once from onStop and once from onDestroy.
     * The null check on receiver keeps the second run from unregistering again, but destory is
     * called again unless media release is disabled.
     */
    private void releaseTalkResources() {
        JsMediaManager.getInstance().removeActivity("JcTalkVideoActivity");
        Log.d("cxd","JcTalkVideoActivity ----> destoryData");
        // False after a handoff to the floating window below O, so the running talk survives the
        // finish that follows.
        if (canReleaseMedia) {
            isTalkConnected = false;
            Log.d("cxd","JcTalkVideoActivity ----> 销毁了视频对讲资源");
            JsMediaManager.getInstance().destory();
        }

        isLeavingByUser = false;

        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Resets the reqTalk retry budget for any later start.
        retryCount = 0;

    }


    /**
     * Counts failed reqTalk attempts. Each failure increments it, and a retry happens only while
     * it is at most 5. The first attempt plus five retries gives six attempts, and the sixth
     * failure (count 6) stops.
     */
    int retryCount = 0;

    private void requestTalk() {
        surfaceView.setVisibility(View.VISIBLE);
        // reqTalk results 0 and 1 count as connected. Any other value schedules a retry one second
        // later on a new thread.
        int talkInt = JsMediaManager.getInstance().reqTalk(surfaceView, false);
        if (talkInt == 1 || talkInt == 0) {
            isTalkConnected = true;
        } else {
            isTalkConnected = false;
            retryCount++;
            if (retryCount <= 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000 * 1);
                            // A hang-up or close while waiting ends the retries.
                            if (!isDestroyed) {
                                requestTalk();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }
    }

    private boolean isTalkActive() {
        return JsMediaManager.getInstance().isTalking();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_talk;
    }

    @Override
    protected void initData() {

    }

    /**
     * Looks up the views and sizes the SurfaceView to a portrait 3:4 box once the root layout has
     * been measured.
     */
    private void bindViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.lay_constra);
        surfaceView = (SurfaceView) this.findViewById(R.id.surViewTalk);

        authButton = this.findViewById(R.id.btn_confirm_auth);
        closeSoundLayout = this.findViewById(R.id.lnCloseSound);
        speakIcon = (ImageView) this.findViewById(R.id.imgSpeakIcon);
        voiceLayout = (LinearLayout) this.findViewById(R.id.lnVoice);
        soundLayout = (LinearLayout) this.findViewById(R.id.lnSound);
        soundIcon = (ImageView) this.findViewById(R.id.imgSoundIcon);
        zoomInIcon = (ImageView) this.findViewById(R.id.imgZoomIn);
        userTypeText = (TextView) this.findViewById(R.id.tvUserType);
        userIcon = (ImageView) this.findViewById(R.id.imgUserIcon);

        // Posted because getWidth returns 0 until the first layout pass. For example, a width of
        // 1080 gives 1080 / 3 * 4 = 1440 for the height.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = rootLayout.getWidth();
                //按照4：3 等比例缩小去set
                int height = Math.round(width / 3.0f * 4.0f);

                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                //设置 sv 的约束
                Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height);
                // Value 0 is ConstraintLayout's parent id, so all four sides are pinned to the
                // parent and the box is centred.
                params.leftToLeft = 0;
                params.topToTop = 0;
                params.rightToRight = 0;
                params.bottomToBottom = 0;
                surfaceView.setLayoutParams(params);
                surfaceView.getHolder().setFixedSize(width, height);//手动设置分辨率(长,高)即：3:4
            }
        });
        // Keeps the video as a media overlay above other surfaces only when not in
        // picture-in-picture.
        surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
    }

    private void fadeInViews() {
        AnimateUtil.fadeIn(zoomInIcon);
        AnimateUtil.fadeIn(userTypeText);
        AnimateUtil.fadeIn(userIcon);
        AnimateUtil.fadeIn(authButton);
        AnimateUtil.fadeIn(soundLayout);
        AnimateUtil.fadeIn(closeSoundLayout);
        AnimateUtil.fadeIn(voiceLayout);
    }

    /**
     * From O, it enters picture-in-picture with a 3:4 ratio. If the system rejects that ratio with
     * IllegalArgumentException, it enters with default parameters. Below O, it hands the talk to
     * the floating-window service instead.
     */
    private void minimizeToFloatingWindow() {
        Log.d("cxd","*****manageTalk********");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                PictureInPictureParams pictureInPictureParams = new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(3, 4))
                        .build();
                enterPictureInPictureMode(pictureInPictureParams);
            } catch (IllegalArgumentException error) {
                enterPictureInPictureMode();
            }
            zoomInIcon.setVisibility(View.GONE);
        } else {
            // Must be set before finish can run in startFloatWindowService, or onDestroy would
            // tear the talk down.
            canReleaseMedia = false;
            if (RomUtils.checkFloatWindowPermission(this)) {
                // The delayed runnable reads shouldFinishOnFloat when it runs, so it sees the true
                // set just below and finishes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFloatWindowService();
                    }
                }, 500);
                shouldFinishOnFloat = true;
            } else {
                // Without the permission, the service is started while the activity stays open.
                shouldFinishOnFloat = false;
                startFloatWindowService();
            }
            zoomInIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes first when requested, then starts WindowShowService 200 ms later. The Handler is on
     * the main looper and is not tied to this activity, so the start still runs after finish.
     */
    private void startFloatWindowService() {
        if (shouldFinishOnFloat) {
            finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JcTalkVideoActivity.this, WindowShowService.class);
                startService(intent);
            }
        }, 200);

    }

    /**
     * Refuses to toggle until the talk is connected, showing a toast instead. Otherwise it sends
     * the opposite of isSilent to the media manager, swaps the icon, and flips the flag.
     */
    private void toggleMute() {
        if (!isTalkConnected) {
            T.showShort(this, "正在建立连接");
        } else {
            if (!isSilent) {
                JsMediaManager.getInstance().setTalkSilence(true);
                soundIcon.setImageResource(R.drawable.ic_sound_close);
            } else {
                JsMediaManager.getInstance().setTalkSilence(false);
                soundIcon.setImageResource(R.drawable.ic_sound_on);

            }
            isSilent = !isSilent;
        }
    }

    /**
     * Shown when a WINDOW_BROAD_CAST arrives. It cannot be dismissed by tapping outside. The
     * positive button starts the permission flow, and the negative button only closes it.
     */
    private void showFloatPermissionDialog() {
        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(JcTalkVideoActivity.this);
        builder.setCancelable(false);
        builder.setTitle("悬浮窗权限")
                .setMessage("\n您的手机没有授予悬浮窗权限，请开启后再试\n")
                .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        RomUtils.applyPermission(JcTalkVideoActivity.this, new RomUtils.OnSuspensionPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Waits 500 ms before checking again, then either shows this
                                // dialog again or finishes and starts the floating window.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!RomUtils.checkFloatWindowPermission(JcTalkVideoActivity.this)) {
                                            // 悬浮窗未开启  给出提示
                                            showFloatPermissionDialog();
                                        } else {
                                            shouldFinishOnFloat = true;
                                            startFloatWindowService();
                                        }
                                    }
                                }, 500);
                            }
                        });
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    @Override
    public boolean isInPictureInPictureMode() {
        // The platform method exists only from Android O, so older versions report false instead
        // of calling it. bindViews and initViews call this on every version.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && super.isInPictureInPictureMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to RomUtils, which handles results from the permission screens
        // it opens.
        RomUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
        Log.d("cxd","JcTalkVideoActivity ----> initView" + isInPictureInPictureMode());
        // Registered under this key until releaseTalkResources removes it.
        JsMediaManager.getInstance().addActivity("JcTalkVideoActivity",this);


        presenter = new JvideoPresenter(this);

        setTransparentStatusBar();
        //验证是否有录音权限
        RomUtils.checkRecordAudio(this);
        bindViews();
        authButton.setText("远程开门");
        isTalking = this.isTalkActive();
        String fromWindow = getIntent().getStringExtra("fromWindow");

        // In picture-in-picture the controls are not faded in, since the small window shows only
        // the video.
        if (!isInPictureInPictureMode()) {
            fadeInViews();
        }

        WindowUtil.getInstance().dismissWindow();//同时销毁悬浮窗

        // When opened from the floating window, the talk is treated as already connected and no
        // new request is made. Otherwise the first request waits 1500 ms and is skipped if the
        // activity was destroyed meanwhile.
        if (!StringUtils.isEquals("yes", fromWindow)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        requestTalk();
                    }
                }
            }, 1500);
        } else {
            isTalkConnected = true;

        }

        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WINDOW_BROAD_CAST);
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        broadcastManager.registerReceiver(receiver, intentFilter);
        // The headset broadcast comes from the system, which a local manager never hears.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateEntityView((JcEntity) (JsMediaManager.getInstance().getBaseEntity()));

        // Sets the route at start. With a headset, isVoiceOn keeps its initial true, so audio goes
        // to the earpiece. Without one, it is forced to false, so audio goes to the speaker.
        boolean headSetConnected = isHeadsetConnected();

        if (headSetConnected) {
            toggleSpeaker();
        } else {
            isVoiceOn = false;
            toggleSpeaker();
        }

        showUserInfo(JsMediaManager.getInstance().getUserInfo());

    }

    /**
     * The title is applied only when it is non-empty, and the portrait only when its resource id
     * is not -1, so the layout defaults stay otherwise.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            userTypeText.setText(userInfo.getTitle());
        }
        if (userInfo.getHeadPortrait() != -1) {
            userIcon.setImageResource(userInfo.getHeadPortrait());
        }
    }

    @Override
    public void successAction(int actionCode, ResponseBase response) {

    }

    @Override
    public void failAction(int actionCode, JsHttpException ex) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onStateChanged(final int changeStatusCode) {
        Log.d("cxd","changeStatusCode === " + changeStatusCode);
        // Posted to the UI thread because toasts and finish must run there. Each listed code shows
        // its own message and closes the screen, and any other code is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changeStatusCode == 1001) {
                    T.showShort(JcTalkVideoActivity.this, "对讲失败");
                    finish();
                } else if (changeStatusCode == 1002) {
                    T.showShort(JcTalkVideoActivity.this, "设备忙");
                    finish();
                } else if (changeStatusCode == 1003) {
                    T.showShort(JcTalkVideoActivity.this, "设备未注册");
                    finish();
                } else if (changeStatusCode == 1004) {
                    T.showShort(JcTalkVideoActivity.this, "通讯异常");
                    finish();
                } else if (changeStatusCode == 1005) {
                    T.showShort(JcTalkVideoActivity.this, "设备不在线");
                    finish();
                } else if (changeStatusCode == 1011) {
                    T.showShort(JcTalkVideoActivity.this, "设备离线");
                    finish();
                } else if (changeStatusCode == 1012) {
                    T.showShort(JcTalkVideoActivity.this, "设备不存在");
                    finish();
                }
            }
        });

    }

    /**
     * A null entity leaves the view unchanged. Otherwise it only resets the button label.
     */
    private void updateEntityView(JcEntity entity) {
        if (entity == null) {
            return;
        }
        authButton.setText("远程开门");
    }

    /**
     * Relies on audioManager having been assigned by toggleSpeaker. Any exception here, including
     * one from a missing manager, is caught and printed.
     */
    private void applyAudioRoute(boolean speakerOn) {
        try {
            // AudioSystem.setForceUse is hidden and reached by reflection, only for the earpiece
            // route, so the speaker route does not depend on it. Every failure is caught and only
            // printed.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            int FORCE_NONE = 0;
            if (speakerOn) {
                // 切换扬声器
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);

            } else {
                // 切换为听筒
                audioManager.setSpeakerphoneOn(false);
                // The earpiece path sets MODE_NORMAL before clearing the forced route, then
                // switches to MODE_IN_COMMUNICATION. The speaker path stays in MODE_NORMAL.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                Class<?> audioSystem = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 0, FORCE_NONE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void videoTalkStatusChanged(final int IStrangeStatusCode) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("cxd", "JcTalkVideoActivity ----> onSaveInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("cxd", "JcTalkVideoActivity ----> onResume");
        // The minimize icon is hidden when entering the floating modes, so it is shown again only
        // for the full-screen view.
        if (!isInPictureInPictureMode()) {
            zoomInIcon.setVisibility(View.VISIBLE);
        }
        if (isTalkConnected) {
            // One second after resuming a connected talk, the SurfaceView is handed back to the
            // media manager so that video draws into it again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceView != null) {
                        JsMediaManager.getInstance().resetSurfaceView(surfaceView);
                    }
                }
            }, 1000);
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("cxd", "JcTalkVideoActivity ----> onRestart");
        // This only happens when restarting while in picture-in-picture. The full-screen case is
        // covered by onResume.
        if (isTalkConnected && isInPip) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceView != null) {
                        JsMediaManager.getInstance().resetSurfaceView(surfaceView);
                    }
                }
            }, 1000);
        }
    }

    /**
     * A stop right after onUserLeaveHint only clears that flag. Any other stop samples the screen
     * 50 ms later. At 300 ms, on API 26 or above, it releases the talk and finishes if the
     * activity was in picture-in-picture at stop time, the screen is on and unlocked, and it is
     * not yet destroyed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Captured now, because isInPip may change before the delayed check runs.
        final boolean isDestory = isInPip;
        if (isLeavingByUser) {
            isLeavingByUser = false;
            return;
        }
        // A one-element array, so the first delayed runnable can write a value that the second one
        // reads. The 50 ms runnable always runs before the 300 ms one on the same looper.
        final boolean[] screenOff = {false};
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("cxd", "JcTalkVideoActivity ----> " + " onStop 00" + isScreenOn() + ",screenOff2 = " + isKeyguardLocked());
                screenOff[0] = !isKeyguardLocked() && isScreenOn();
            }
        },50);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("cxd", "JcTalkVideoActivity ----> onStop 11 isDestory = " + isDestory + ",screenOff = " + screenOff[0] );
                if (screenOff[0] && Build.VERSION.SDK_INT >= 26 && isDestory && !isDestroyed) {
                    releaseTalkResources();
                    finish();
                }
            }
        },300);
    }

    /**
     * Volatile because the reqTalk retry thread reads it while the main thread sets it in
     * onDestroy.
     */
    private volatile boolean isDestroyed = false;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cxd","JcTalkVideoActivity ----> onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim screen lock keeps the display on during the talk. It is acquired here and in
        // onResume, and released in onPause and onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        if (wakeLock != null) {
            // Not counted, so the release in onPause lets the screen go off whatever onCreate and
            // onResume acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the release, so pending delayed requests and retries see it and stop.
        isDestroyed = true;
        Log.d("cxd","JcTalkVideoActivity ----> onDestroy");
        if (wakeLock != null) {
            wakeLock.release();
        }
        releaseTalkResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("cxd","JcTalkVideoActivity ----> onPause");
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipModel, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPipModel, newConfig);
        this.isInPip = isInPipModel;
        Log.d("cxd","isInPictureInPictureMode === " + isInPipModel + JSON.toJSONString(newConfig));
        if (isInPipModel) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    Display display = getWindowManager().getDefaultDisplay();

                    // Inside picture-in-picture the width comes from the default display, not the
                    // root layout. Only the left and top are pinned, so the box is anchored to the
                    // top-left corner.
                    int width = display.getWidth();
                    //按照4：3 等比例缩小去set
                    int height = Math.round(width / 3.0f * 4.0f);

                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                    //设置 sv 的约束
                    Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height +",display.width = " + display.getWidth());

                    params.leftToLeft = 0;
                    params.topToTop = 0;
                    surfaceView.setLayoutParams(params);
                    surfaceView.getHolder().setFixedSize(width, height);//手动设置分辨率(长,高)即：3:4
                }
            });
            surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
        } else {
            // Leaving picture-in-picture restores the centred, four-side constraints measured from
            // the root layout.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = rootLayout.getWidth();
                    //按照4：3 等比例缩小去set
                    int height = Math.round(width / 3.0f * 4.0f);

                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                    //设置 sv 的约束
                    Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height);
                    params.leftToLeft = 0;
                    params.topToTop = 0;
                    params.rightToRight = 0;
                    params.bottomToBottom = 0;
                    surfaceView.setLayoutParams(params);
                    surfaceView.getHolder().setFixedSize(width, height);//手动设置分辨率(长,高)即：3:4
                }
            });

            surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Lets the next onStop know the user left on purpose, so it skips the end-of-talk check.
        isLeavingByUser = true;
        Log.d("cxd","JcTalkVideoActivity ----> onUserLeaveHint");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs for the HOME key. Every key event still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("cxd", "onKeyDown ACTION_DOWN ----》 ");
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Fetches the AudioManager, applies the route that isVoiceOn selects, and sets the matching
     * icon. It then inverts isVoiceOn, so two calls in a row return to the first route.
     */
    public void toggleSpeaker() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (isVoiceOn) {
            applyAudioRoute(false);
            speakIcon.setImageResource(R.drawable.ic_voice_on);
        } else {
            applyAudioRoute(true);
            speakIcon.setImageResource(R.drawable.ic_voice_close);
        }
        isVoiceOn = !isVoiceOn;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The open-door button only disables and greys itself here, so further taps have no
        // effect.
        if (v.getId() == R.id.btn_confirm_auth) {
            authButton.setEnabled(false);
            authButton.setBackgroundResource(R.drawable.btn_auth_gray);
            authButton.setTextColor(getResources().getColor(R.color.gray_bg));
        } else if (v.getId() == R.id.lnCloseSound) {
            showDisconnectDialog("确定挂断吗?");
        } else if (v.getId() == R.id.lnVoice) {
            // Manual speaker switching is refused while a headset is connected, leaving routing to
            // the headset broadcasts.
            boolean headSetConnected = isHeadsetConnected();
            if (headSetConnected) {
                T.showShort(this, "已连接耳机");
            } else {
                toggleSpeaker();
            }
        } else if (v.getId() == R.id.lnSound) {
            toggleMute();
        } else if (v.getId() == R.id.imgZoomIn) {

            minimizeToFloatingWindow();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    
    /**
     * Also switches the audio mode to MODE_IN_COMMUNICATION as a side effect. It returns true for
     * a wired headset, or when a Bluetooth adapter exists and its headset profile connection state
     * equals 2.
     */
    private boolean isHeadsetConnected() {
        AudioManager mAudioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return mAudioManager.isWiredHeadsetOn() || (adapter != null && 2 == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET));
    }

    @Override
    protected void initListeners() {
        authButton.setOnClickListener(this);
        closeSoundLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);

        zoomInIcon.setOnClickListener(this);
    }

    private void showDisconnectDialog(String message) {
        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(JcTalkVideoActivity.this);
        //设置false之后点击Dialog外部和返回键无法取消
        builder.setCancelable(false);
        builder.setTitle(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                    // Stops the talk before finishing. onDestroy then runs releaseTalkResources
                    // for the rest of the cleanup.
                    isHangupByUser = true;
                    JsMediaManager.getInstance().stopTalk(false);
                    dialog.dismiss();
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> {

            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.create().show();
    }

    public boolean isScreenOn() {
        return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing, used together with isScreenOn in onStop.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
