/*
 * Runs a local intercom video call screen. On start it binds views, registers a receiver for
 * headset and window broadcasts, and chooses speaker or earpiece routing. After a 1.5 s delay it
 * asks the JsMediaManager singleton to start the talk on a SurfaceView, retrying on a background
 * thread. Buttons open the door through JvideoPresenter, mute the remote side, switch the
 * speakerphone, hang up, or shrink the call into system picture-in-picture (Android O and later)
 * or a floating-window service (older releases). The releaseOnDestroy flag decides whether
 * finishing tears down the shared talk resources, and the volatile destroyed flag stops delayed
 * talk requests once the activity is gone.
 */
package com.galsatix.media.library.activity.jc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PictureInPictureParams;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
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
import com.galsatix.media.library.dialog.CustomDialog;
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.domain.LocalJcEntity;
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

/**
 * Acts as its own click listener, receives media-layer status callbacks through IVidoTalkStatus,
 * and receives the door request result through BaseView.
 */
public class LocalJcTalkVideoActivity extends BaseActivity implements View.OnClickListener, IVidoTalkStatus, BaseView {

    private AudioManager audioManager;
    private LocalBroadcastManager localBroadcastManager;
    private MyReceiver receiver;
    /**
     * Tracks whether the speakerphone is on; toggleVoice routes audio from the current value and
     * then flips it, so the two must stay in step.
     */
    private boolean voiceOn = true;
    /**
     * Whether the remote side's audio is muted; it only changes once talkConnected is true.
     */
    private boolean talkSilenced = false;
    protected boolean talking = false;
    private Button authButton;
    private ImageView soundIcon;
    private ImageView zoomInIcon;
    private TextView userTypeText;
    private ConstraintLayout constraintLayout;
    private SurfaceView surfaceView;
    private ImageView speakIcon;
    private ImageView userIcon;
    /**
     * Set when reqTalk returns 0 or 1, or when the screen is reopened from the floating window; it
     * gates muting and the delayed surface reattach in onResume and onRestart.
     */
    private boolean talkConnected = false;
    /**
     * Set by onUserLeaveHint and consumed by the next onStop, so a stop the user started skips the
     * screen-state check there.
     */
    private boolean userLeaveHint = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, startWindowService finishes this activity before it starts the floating-window
     * service.
     */
    private boolean finishOnWindowShow;
    private LinearLayout closeSoundLayout;
    private LinearLayout voiceLayout;
    private LinearLayout soundLayout;
    private JvideoPresenter presenter;
    private boolean releaseOnDestroy = true; //activity结束时，是否释放对讲资源
    private boolean inPictureInPicture = false; //是否处于画中画模式

    /**
     * 结束对讲，并释放对讲资源
     */
    private void destroyData() {
        // Undoes the registration made in initViews.
        JsMediaManager.getInstance().removeActivity("LocalJcTalkVideoActivity");
        Log.d("cxd", "JcTalkVideoActivity ----> destoryData");
        // False only after the floating-window path in manageTalk, so the talk keeps running once
        // this screen is gone.
        if (this.releaseOnDestroy) { //如果activity结束时，释放对讲资源
            this.talkConnected = false;
            Log.d("cxd", "JcTalkVideoActivity ----> 销毁了视频对讲资源");
            JsMediaManager.getInstance().destory();
        }
        this.userLeaveHint = false;
        // The receiver was registered with both the local manager and the context in initViews, so
        // both need unregistering; nulling it makes a second call (onStop's path followed by
        // onDestroy) skip this block.
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            unregisterReceiver(receiver);
            receiver = null;
        }
        reqRetryCount = 0;
    }

    /**
     * Counts failed reqTalk attempts for requestTalk; destroyData resets it to zero.
     */
    int reqRetryCount = 0;

    /**
     * 启动对讲，失败时最多重试5次
     */
    private void requestTalk() {
        surfaceView.setVisibility(View.VISIBLE);
        // A return of 0 or 1 counts as connected; any other value schedules a retry.
        int talkStatus = JsMediaManager.getInstance().reqTalk(surfaceView, false);
        if (talkStatus == 0 || talkStatus == 1) {
            talkConnected = true;
        } else {
            talkConnected = false;
            // Pre-increment caps the work at the first attempt plus five retries: the sixth
            // failure makes the count 6 and no thread is started.
            if (++reqRetryCount <= 5) {
                // Each retry runs on a new thread that sleeps 1 s before calling requestTalk
                // again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            // A hang-up or close while waiting ends the retries.
                            if (!destroyed) {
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

    /**
     * 获取对讲状态
     *
     * @return 是否处于对讲中
     */
    private boolean isTalkActive() {
        return JsMediaManager.getInstance().isTalking();
    }

    private void bindViews() {
        constraintLayout = findViewById(R.id.lay_constra);
        this.surfaceView = (SurfaceView) findViewById(R.id.surViewTalk);
        this.authButton = findViewById(R.id.btn_confirm_auth);
        this.closeSoundLayout = findViewById(R.id.lnCloseSound);
        this.speakIcon = findViewById(R.id.imgSpeakIcon);
        this.voiceLayout = findViewById(R.id.lnVoice);
        this.soundLayout = findViewById(R.id.lnSound);
        this.soundIcon = findViewById(R.id.imgSoundIcon);
        this.zoomInIcon = findViewById(R.id.imgZoomIn);
        this.userTypeText = findViewById(R.id.tvUserType);
        this.userIcon = findViewById(R.id.imgUserIcon);
        // Posting defers the sizing until layout has run, so getWidth returns the real width. The
        // height is width × 4/3; for example, 720 gives 960, the same 3:4 ratio used for
        // picture-in-picture.
        constraintLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = constraintLayout.getWidth();
                int height = Math.round(width / 3f * 4);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                Log.d("cxd", "width == " + constraintLayout.getWidth() + ",height = " + height);
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                surfaceView.setLayoutParams(params);
                surfaceView.getHolder().setFixedSize(width, height);
            }
        });
        // The surface is drawn as a media overlay only outside picture-in-picture.
        surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
    }

    /**
     * 渐显界面控件
     */
    private void fadeInViews() {
        AnimateUtil.fadeIn(this.zoomInIcon);
        AnimateUtil.fadeIn(this.userTypeText);
        AnimateUtil.fadeIn(this.userIcon);
        AnimateUtil.fadeIn(this.authButton);
        AnimateUtil.fadeIn(this.soundLayout);
        AnimateUtil.fadeIn(this.closeSoundLayout);
        AnimateUtil.fadeIn(this.voiceLayout);
    }

    /**
     * 点击缩小按钮的反应
     */
    private void manageTalk() {
        Log.d("cxd", "*****manageTalk********");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上版本系统，使用系统自带的画中画模式
            // Picture-in-picture is requested with a 3:4 aspect ratio; if the platform rejects
            // those params with IllegalArgumentException, it falls back to the default params.
            PictureInPictureParams.Builder mPictureInPictureParamsBuilder = null;
            try {
                //设置画中画窗口的宽高比例
                mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(3, 4));
                //进入画中画模式
                enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
            } catch (IllegalArgumentException e) {
                enterPictureInPictureMode();
            }
            this.zoomInIcon.setVisibility(View.GONE);
        } else {
            // Finishing from here must not destroy the talk, because the floating window keeps
            // showing it.
            this.releaseOnDestroy = false;

            // With permission, the flag is set now and the service starts after 500 ms, so that
            // delayed call also finishes this activity; without permission the activity stays open
            // while the service starts.
            if (RomUtils.checkFloatWindowPermission(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWindowService();
                    }
                }, 500);
                this.finishOnWindowShow = true;
            } else {
                this.finishOnWindowShow = false;
                startWindowService();
            }
            this.zoomInIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 启动悬浮窗
     */
    private void startWindowService() {
        // finish runs first, and the service starts 200 ms later from a main-thread handler that
        // still fires after finish.
        if (finishOnWindowShow) {
            //本Activity 结束
            this.finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //启动悬浮窗
                startService(new Intent(LocalJcTalkVideoActivity.this, WindowShowService.class));
            }
        }, 200);
    }

    /**
     * 开门
     */
    private void openDoor() {
        this.presenter.openDoor(this, (LocalJcEntity) JsMediaManager.getInstance().getBaseEntity());
    }

    /**
     * 闭音(打开或关闭对方的声音)
     */
    private void toggleSilence() {
        // Muting is refused until a talk has connected, because there is nothing to mute yet.
        if (!this.talkConnected) {
            T.showShort(this, "正在建立连接");
            return;
        }
        if (!this.talkSilenced) { //打开闭音
            JsMediaManager.getInstance().setTalkSilence(true);
            this.soundIcon.setImageResource(R.drawable.ic_sound_close);
        } else {
            JsMediaManager.getInstance().setTalkSilence(false);
            this.soundIcon.setImageResource(R.drawable.ic_sound_on);
        }
        this.talkSilenced = !talkSilenced;
    }

    /**
     * 提醒用户开启悬浮窗权限
     */
    private void showFloatWindowPermissionDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle("悬浮窗权限")
                .setMessage("\n您的手机没有授予悬浮窗权限，请开启后再试\n")
                .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // On grant, permission is rechecked after 500 ms; if it is still missing
                        // the dialog is shown again, otherwise this activity finishes and the
                        // floating window starts.
                        RomUtils.applyPermission(LocalJcTalkVideoActivity.this, new RomUtils.OnSuspensionPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!RomUtils.checkFloatWindowPermission(LocalJcTalkVideoActivity.this)) {
                                            showFloatWindowPermissionDialog();
                                        } else {
                                            finishOnWindowShow = true;
                                            startWindowService();
                                        }
                                    }
                                }, 500);
                            }
                        });
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                    }
                });
        builder.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to RomUtils so its permission request can report back to the listener
        // given in applyPermission.
        RomUtils.onActivityResult(this, requestCode, resultCode, data);

    }


    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cxd", "JcTalkVideoActivity ----> onCreate");
        //屏幕唤醒
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A dim-screen wake lock keeps the display on during the call; onResume reacquires it and
        // onPause and onDestroy release it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        // Not counted, so the release in onPause lets the screen go off whatever onCreate and
        // onResume acquired.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before destroyData so that any pending talk-start runnable or retry thread sees it
        // and stops.
        this.destroyed = true;
        Log.d("cxd", "JcTalkVideoActivity ----> onDestroy");
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
        this.destroyData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("cxd", "onKeyDown ACTION_DOWN ----》 ");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("cxd", "JcTalkVideoActivity ----> onPause");
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        inPictureInPicture = isInPictureInPictureMode;
        Log.d("cxd", "isInPictureInPictureMode === " + isInPictureInPictureMode + JSON.toJSONString(newConfig));
        // In picture-in-picture the size comes from the display width, not the shrunken layout,
        // and only left and top constraints are set. Outside it the sizing matches bindViews.
        if (isInPictureInPictureMode) { //画中画模式下
            constraintLayout.post(new Runnable() {
                @Override
                public void run() {
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    int width = defaultDisplay.getWidth();
                    int height = Math.round(width / 3f * 4);
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                    Log.d("cxd", "width == " + constraintLayout.getWidth() + ",height = " + height + ",display.width = " + defaultDisplay.getWidth());
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    surfaceView.setLayoutParams(params);
                    surfaceView.getHolder().setFixedSize(width, height);
                }
            });

            // isInPictureInPictureMode already reports the new mode here, so overlay ordering
            // follows the change.
            surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
        } else {
            constraintLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = constraintLayout.getWidth();
                    int height = Math.round(width / 3f * 4);
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
                    Log.d("cxd", "width == " + constraintLayout.getWidth() + ",height = " + height);
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    surfaceView.setLayoutParams(params);
                    surfaceView.getHolder().setFixedSize(width, height);
                }
            });

            surfaceView.setZOrderMediaOverlay(!isInPictureInPictureMode());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("cxd", "JcTalkVideoActivity ----> onRestart");
        // Only a connected talk that was in picture-in-picture gets its surface reattached, 1 s
        // after restart.
        if (this.talkConnected && inPictureInPicture) {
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

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("cxd", "JcTalkVideoActivity ----> onResume");
        // The shrink button is hidden in picture-in-picture; manageTalk hides it after entering
        // the mode.
        if (!isInPictureInPictureMode()) {
            this.zoomInIcon.setVisibility(View.VISIBLE);
        }
        // Hands the surface back to the media layer 1 s after resume so video shows again.
        if (this.talkConnected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceView != null) {
                        JsMediaManager.getInstance().resetSurfaceView(surfaceView);
                    }
                }
            }, 1000);
        }
        if (this.wakeLock != null) {
            // Takes back the wake lock that onPause released.
            this.wakeLock.acquire();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("cxd", "JcTalkVideoActivity ----> onSaveInstanceState");
    }

    /**
     * Volatile because the retry threads in requestTalk read it outside the UI thread.
     */
    private volatile boolean destroyed = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Captures the picture-in-picture state at stop time, for use by the delayed check below.
        final boolean inPip = inPictureInPicture;

        if (this.userLeaveHint) { //用户主动离开界面时
            this.userLeaveHint = false;
            return;
        }
        // A one-slot array lets the first delayed runnable hand its result to the second.
        final boolean screenOff[] = {false};
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("cxd", "JcTalkVideoActivity ----> onStop 00" + isScreenOn() + ",screenOff2 = " + isKeyguardLocked());
                // Despite the name, true means the screen is on and the keyguard is not locked,
                // sampled 50 ms after the stop.
                screenOff[0] = ((!isKeyguardLocked()) && (isScreenOn()));
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("cxd", "JcTalkVideoActivity ----> onStop 11 isDestory = " + inPip + ",screenOff = " + screenOff[0]);

                // At 300 ms, on O and later, a stop while in picture-in-picture with the screen on
                // and unlocked ends the talk and closes the screen. A stop caused by the screen
                // going off or locking leaves the talk running.
                if (screenOff[0] && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //亮屏且未锁屏
                    if (inPip && !destroyed) { //画中画模式下停止时，结束对讲
                        destroyData();
                        finish();
                    }
                }
            }
        }, 300);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        this.userLeaveHint = true;

        Log.d("cxd", "JcTalkVideoActivity ----> onUserLeaveHint");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm_auth) {// 远程开门
            // The button stays disabled and greyed until successAction or failAction restores it,
            // which blocks repeat door requests.
            this.authButton.setEnabled(false);
            this.authButton.setBackgroundResource(R.drawable.btn_auth_gray);
            this.authButton.setTextColor(getResources().getColor(R.color.gray_bg));
            this.openDoor();
        } else if (id == R.id.lnCloseSound) {//挂断
            showHangUpDialog("确定挂断吗?");
        } else if (id == R.id.lnVoice) {//免提
            // Speakerphone cannot be switched while a wired or Bluetooth headset counts as
            // connected.
            if (this.isHeadsetConnected()) { //当前已连接耳机，不可操作免提
                T.showShort(LocalJcTalkVideoActivity.this, "已连接耳机");
            } else {
                this.toggleVoice();
            }
        } else if (id == R.id.lnSound) {//闭音
            this.toggleSilence();
        } else if (id == R.id.imgZoomIn) {//缩小
            this.manageTalk();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void failAction(int requestCode, JsHttpException e) {
        // Restores the look that onClick changed before the door request.
        this.authButton.setEnabled(true);
        authButton.setBackgroundResource(R.drawable.btn_auth);
        authButton.setTextColor(getResources().getColor(R.color.cl_33B578));

        // The button is re-enabled for any requestCode, but only 1004 shows a toast.
        if (requestCode == JvideoPresenter.HTTP_OPEN_DOOR) {
            T.showLong(this, "开门失败");
        }
    }

    @Override
    public boolean isInPictureInPictureMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.isInPictureInPictureMode();
        }
        return false;
    }

    @Override
    public void successAction(int requestCode, ResponseBase result) {
        this.authButton.setEnabled(true);
        authButton.setBackgroundResource(R.drawable.btn_auth);
        authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
        // Only the door request shows a result toast; on a failed response the server message is
        // shown.
        if (requestCode == JvideoPresenter.HTTP_OPEN_DOOR) {
            if (result.isSuccess()) {
                T.showLong(LocalJcTalkVideoActivity.this, "开门成功");
            } else {
                T.showLong(LocalJcTalkVideoActivity.this, result.getMessage());
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset plug broadcasts carry "state". voiceOn is preset before toggling, so the
            // routing follows the plug state whatever it was before: 0 turns the speaker on, 1
            // switches to the earpiece.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    //耳机未连接
                    voiceOn = false;
                    toggleVoice();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    //耳机已连接
                    voiceOn = true;
                    toggleVoice();
                }
                // Returning here keeps headset intents from reaching the window-action check.
                return;
            }
            if ("window_broad_cast".equals(intent.getAction())) {
                // A "window_broad_cast" action opens the floating-window permission prompt.
                showFloatWindowPermissionDialog();
            }
        }
    }

    @Override
    public void videoTalkStatusChanged(int changeStatusCode) {

    }

    /**
     * 切换免提
     */
    public void toggleVoice() {
        // The AudioManager field is fetched here on each call because setSpeakerMode uses it and
        // has no other source.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (this.voiceOn) { //当前开着，准备关闭
            setSpeakerMode(false);
            this.speakIcon.setImageResource(R.drawable.ic_voice_on);
        } else { //当前关闭，准备打开
            setSpeakerMode(true);
            this.speakIcon.setImageResource(R.drawable.ic_voice_close);
        }
        this.voiceOn = !voiceOn;
    }

    @Override
    protected void initListeners() {
        this.authButton.setOnClickListener(this);
        this.closeSoundLayout.setOnClickListener(this);
        this.voiceLayout.setOnClickListener(this);
        this.soundLayout.setOnClickListener(this);
        this.zoomInIcon.setOnClickListener(this);
    }

    public boolean isScreenOn() {
        boolean screenOn = false;

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        screenOn = powerManager.isScreenOn();
        return screenOn;
    }

    public boolean isKeyguardLocked() {
        boolean locked = false;

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        locked = km.inKeyguardRestrictedInputMode();
        return locked;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_talk;
    }

    @Override
    protected void initViews() {
        Log.d("cxd", "JcTalkVideoActivity ----> initView" + this.isInPictureInPictureMode());
        // Lets the media manager reach this screen; destroyData removes the same key.
        JsMediaManager.getInstance().addActivity("LocalJcTalkVideoActivity", this);
        this.presenter = new JvideoPresenter(this);
        setTransparentStatusBar();
        RomUtils.checkRecordAudio(this);
        this.bindViews();
        this.authButton.setText("远程开门");
        this.talking = isTalkActive();

        // "yes" means the screen was reopened from the floating window, where the talk is already
        // running, so no new request is made.
        String fromWindow = getIntent().getStringExtra("fromWindow");
        if (!isInPictureInPictureMode()) {
            this.fadeInViews();
        }
        // Any floating window is closed because the full screen now shows the talk.
        WindowUtil.getInstance().dismissWindow();
        if (!StringUtils.isEquals("yes", fromWindow)) { //如果不是从悬浮窗回来

            // The talk request waits 1.5 s and is skipped if the activity was destroyed in the
            // meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        LocalJcTalkVideoActivity.this.requestTalk();
                    }
                }
            }, 1500);
        } else {
            this.talkConnected = true;
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("window_broad_cast");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // The local manager delivers the app's own "window_broad_cast" action.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        // The headset broadcast comes from the system, which a local manager never hears.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        updateEntity((LocalJcEntity) JsMediaManager.getInstance().getBaseEntity());

        // Gives the earpiece when a headset is connected (voiceOn starts true) and the speaker
        // otherwise (voiceOn forced false before toggling).
        if (this.isHeadsetConnected()) {
            this.toggleVoice();
        } else {
            this.voiceOn = false;
            this.toggleVoice();
        }
        showUserInfo(JsMediaManager.getInstance().getUserInfo());
    }

    /**
     * 设置与显示调用者信息
     */
    private void showUserInfo(UserInfo userInfo) {
        // An empty title or a portrait of -1 leaves the layout's default text or image.
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            userTypeText.setText(userInfo.getTitle());
        }
        if (userInfo.getHeadPortrait() != -1) {
            userIcon.setImageResource(userInfo.getHeadPortrait());
        }
    }

    @Override
    public void onStateChanged(final int statusCode) {
        Log.d("cxd", "changeStatusCode === " + statusCode);
        // The status may arrive on a non-UI thread, so the toast and finish are posted to the UI
        // thread. Each listed code ends the screen; any other code is ignored.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusCode == 1001) {
                    T.showShort(LocalJcTalkVideoActivity.this, "对讲失败");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1002) {
                    T.showShort(LocalJcTalkVideoActivity.this, "设备忙");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1003) { //设备未注册
                    T.showShort(LocalJcTalkVideoActivity.this, "设备未注册");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1004) { //通讯异常
                    T.showShort(LocalJcTalkVideoActivity.this, "通讯异常");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1005) { //设备不在线
                    T.showShort(LocalJcTalkVideoActivity.this, "设备不在线");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1011) { //设备离线
                    T.showShort(LocalJcTalkVideoActivity.this, "设备离线");
                    LocalJcTalkVideoActivity.this.finish();
                } else if (statusCode == 1012) { //设备不存在
                    T.showShort(LocalJcTalkVideoActivity.this, "设备不存在");
                    LocalJcTalkVideoActivity.this.finish();
                }
            }
        });

    }

    /**
     * 判断是否连接耳机
     *
     * @return 是否已连接有线或蓝牙耳机
     */
    private boolean isHeadsetConnected() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Switches the audio mode to communication as a side effect on every call, including each
        // speakerphone click.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        boolean flag = mAudioManager.isWiredHeadsetOn();
        if (flag) {
            return flag;
        }

        // Without a Bluetooth adapter only the wired result counts.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) { //设备不支持蓝牙
            return flag;
        }
        int health = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        //已连接蓝牙
        if (BluetoothProfile.STATE_CONNECTED == health) {
            flag = true;
        }
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        if (BluetoothProfile.STATE_CONNECTED == a2dp) {
            flag = true;
        }
        return flag;
    }

    /**
     * 刷新界面的信息
     */
    private void updateEntity(LocalJcEntity entity) {
        // A null entity leaves the button text from initViews.
        if (entity == null) {
            return;
        }
        this.authButton.setText("远程开门");
    }

    /**
     * 设置是否使用扬声器
     *
     * @param valueInt true-使用扬声器 false-不使用扬声器
     */
    private void setSpeakerMode(boolean valueInt) {
        // The reflective lookup happens only in the earpiece branch, so the speaker branch does not
        // depend on AudioSystem.setForceUse; a failure there is swallowed.
        try {
            // Volume keys control the voice-call stream for both routes.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            if (valueInt) {
                // Speaker route: the microphone is unmuted, the speakerphone turned on, and the
                // mode set to normal.
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                // Earpiece route: speakerphone off, then the hidden AudioSystem.setForceUse is
                // called with both arguments 0, and the mode ends in communication.
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                //通过反射获取AudioSystem.setForceUse()
                @SuppressWarnings("rawtypes")
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 0, 0);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出挂断确认对话框
     */
    private void showHangUpDialog(String msg) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                // Marks the hang-up as user-initiated before the talk is stopped.
                talkStoppedByUser = true;
                // The talk is stopped, then the screen is finished; onDestroy then runs
                // destroyData, which releases resources if releaseOnDestroy is still true.
                JsMediaManager.getInstance().stopTalk(false);
                dialog.dismiss();
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
            }
        });
        builder.create().show();
    }

    private boolean talkStoppedByUser = false;
}
