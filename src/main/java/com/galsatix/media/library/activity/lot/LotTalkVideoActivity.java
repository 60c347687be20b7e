/*
 * Runs a video-intercom talk screen. After the views are bound, it asks the JsMediaManager
 * singleton for a talk session drawn on a SurfaceView, retrying on failure, and polls equipment
 * status every two seconds through JvideoPresenter until the reported talk status ends the call.
 * Taps on the controls send authorisation or remote-unlock events, mute the talk, switch between
 * speaker and earpiece, open a hang-up dialog, or shrink the call into picture-in-picture (API
 * 26+) or a floating-window service on older devices. Presenter results return through
 * successAction and failAction, where authPending decides whether the auth button reacts. The
 * flags connected, callEnded, endTalkDirect and allowFloatWindow decide in releaseTalk whether the
 * hang-up is reported and the media session torn down.
 */
package com.galsatix.media.library.activity.lot;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PictureInPictureParams;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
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
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.dialog.CustomDialog;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.mvp.jvideo.JvideoPresenter;
import com.galsatix.media.library.mvp.jvideo.response.EquipStatusResponse;
import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.service.WindowShowService;
import com.galsatix.media.library.utils.AnimateUtil;
import com.galsatix.media.library.utils.RomUtils;
import com.galsatix.media.library.utils.StringUtils;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.WeakHandler;
import com.galsatix.media.library.utils.WindowUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

/**
 * Serves as its own click listener, talk-state callback and presenter view, so every network
 * result and session state change lands in this class on the callbacks below.
 */
public class LotTalkVideoActivity extends BaseActivity implements View.OnClickListener, IVidoTalkStatus, BaseView {
    private ConstraintLayout rootLayout;
    private SurfaceView talkSurface;
    private ImageView zoomInIcon;
    private TextView userTypeText;
    private TextView userPlaceText;
    private ImageView userIcon;
    private Button authButton;
    private LinearLayout soundLayout;
    private ImageView soundIcon;
    private LinearLayout closeSoundLayout;
    private ImageView speakIcon;
    private LinearLayout voiceLayout;
    /**
     * Tracks the audio route as toggleMic sees it: true means the speakerphone route is active, so
     * the next toggleMic selects the earpiece and clears the flag.
     */
    private boolean speakerOn = true;
    private AudioManager audioManager;
    /**
     * Mirrors the silence state last passed to setTalkSilence; it changes only while connected is
     * true.
     */
    private boolean silenced = false;
    protected boolean talking = false;
    /**
     * Set when reqTalk returns 0 or 1, or when the screen is reopened from the floating window;
     * gates muting and the delayed surface resets in onResume and onRestart.
     */
    private boolean connected = false;
    private JvideoPresenter presenter;
    private PowerManager.WakeLock wakeLock;
    boolean authPending = false;
    private boolean leftByUser = false;
    /**
     * Cleared just before the call moves to the floating-window service, so that releaseTalk
     * leaves the media session running for that window.
     */
    private boolean allowFloatWindow = true;
    private MyReceiver headsetReceiver;
    private boolean inPipMode = false;
    /**
     * Once true, releaseTalk no longer sends the "2" event; it is set by the hang-up dialog, by
     * equipment status 5, or after releaseTalk has reported once.
     */
    private boolean callEnded = false;
    /**
     * Set by updateAuthButton when the scenarios select the remote-unlock label; it switches which
     * toast the auth results show.
     */
    private boolean remoteUnlockSupported = false;
    /**
     * When true, the hang-up tap stops the talk and finishes without a dialog, and releaseTalk
     * skips the hang-up report.
     */
    private boolean endTalkDirect = false;
    /**
     * Counts failed reqTalk attempts in startTalk; reset to zero by releaseTalk.
     */
    int retryCount = 0;
    /**
     * Volatile because the retry thread in startTalk reads it off the main thread; set in
     * onDestroy so pending starts and retries stop.
     */
    private volatile boolean destroyed = false;
    /**
     * Carries the status-poll message 100; releaseTalk nulls it, which stops scheduleStatusCheck
     * from queueing more polls.
     */
    private LotTalkVideoActivity.TalkHandler talkHandler = new LotTalkVideoActivity.TalkHandler(this);
    private boolean checkTalking() {
        return JsMediaManager.getInstance().isTalking();
    }

    /**
     * Looks up every control used elsewhere, so it must run before initListeners or any method
     * that touches these fields.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.lay_constra);
        talkSurface = findViewById(R.id.surViewTalk);
        authButton = findViewById(R.id.btn_confirm_auth);
        closeSoundLayout = findViewById(R.id.lnCloseSound);
        speakIcon = findViewById(R.id.imgSpeakIcon);
        voiceLayout = findViewById(R.id.lnVoice);
        soundLayout = findViewById(R.id.lnSound);
        soundIcon = findViewById(R.id.imgSoundIcon);
        zoomInIcon = findViewById(R.id.imgZoomIn);
        userTypeText = findViewById(R.id.tvUserType);
        userPlaceText = findViewById(R.id.tvUserPlace);
        userIcon = findViewById(R.id.imgUserIcon);

        // Posted so it runs after the root layout has been measured; before layout, getWidth would
        // return 0 and the surface would get zero size.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = rootLayout.getWidth();
                // Sizes the surface to a 3:4 portrait frame from the width, using float division:
                // a width of 1080 gives 360.0 × 4 = 1440, and a width of 1000 gives 333.33 × 4 =
                // 1333.33, which rounds to 1333.
                int height = Math.round((float) width / 3 * 4);
                ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(width,height);
                Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height);

                // Pinning all four sides to the parent centres the fixed-size surface inside the
                // root layout.
                clp.leftToLeft = ConstraintSet.PARENT_ID;
                clp.topToTop = ConstraintSet.PARENT_ID;
                clp.rightToRight = ConstraintSet.PARENT_ID;
                clp.bottomToBottom = ConstraintSet.PARENT_ID;
                talkSurface.setLayoutParams(clp);
                // Fixes the surface buffer to the same pixel size as the view, so the video frame
                // matches the 3:4 box.
                talkSurface.getHolder().setFixedSize(width,height);
            }
        });

        // Puts the surface in the media-overlay layer only when the activity is not in
        // picture-in-picture.
        talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
    }

    /**
     * Called from the zoom icon. On API 26+ it shrinks the activity into picture-in-picture; on
     * older devices it hands the call to WindowShowService as a floating window.
     */
    private void manageTalk() {
        Log.d("cxd", "*****manageTalk********");
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // A 3:4 ratio matches the surface box; if the platform rejects the params with
                // IllegalArgumentException, the catch enters picture-in-picture with default
                // params instead.
                this.enterPictureInPictureMode((new PictureInPictureParams.Builder()).setAspectRatio(new Rational(3, 4)).build());
            } catch (IllegalArgumentException e) {
                enterPictureInPictureMode();
            }

            this.zoomInIcon.setVisibility(View.GONE);
        } else {
            // Cleared before any service start, so the onDestroy that follows finish does not tear
            // down the session that the floating window keeps showing.
            allowFloatWindow = false;
            if (RomUtils.checkFloatWindowPermission(this)) {
                // With permission, the service starts after 500 ms; because floatWindowGranted is
                // set to true before that delay ends, startFloatService also finishes this
                // activity.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startFloatService();
                    }
                }, 500L);
                floatWindowGranted = true;
            } else {
                // Without permission the activity stays open and the service is still started; the
                // receiver shows the permission dialog when a window_broad_cast action arrives.
                floatWindowGranted = false;
                startFloatService();
            }

            this.zoomInIcon.setVisibility(View.GONE);
        }

    }
    private boolean floatWindowGranted;

    /**
     * Finishes the activity only when the float permission is known to be granted, then starts
     * WindowShowService 200 ms later through a main-looper Handler, which still runs after finish.
     */
    private void startFloatService() {
        if(floatWindowGranted){
            finish();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startService(new Intent(LotTalkVideoActivity.this, WindowShowService.class));
            }
        }, 200L);
    }

    /**
     * Refuses to toggle before the talk is connected. Otherwise it flips the silence state: the
     * first tap silences and shows the closed-sound icon, and the second restores sound.
     */
    private void toggleSound() {
        if (!this.connected) {
            T.showShort(this, "正在建立连接");
        } else {
            if (!this.silenced) {
                JsMediaManager.getInstance().setTalkSilence(true);
                this.soundIcon.setImageResource(R.drawable.ic_sound_close);
            } else {
                JsMediaManager.getInstance().setTalkSilence(false);
                this.soundIcon.setImageResource(R.drawable.ic_sound_on);
            }

            this.silenced = !this.silenced;
        }
    }

    /**
     * Releases the session before finish, so the teardown and the hang-up report happen while the
     * activity is still alive.
     */
    private void exitTalk() {
        releaseTalk();
        finish();
    }

    /**
     * 显示权限申请弹窗
     */
    private void showFloatPermissionDialog() {
        // Made non-cancelable so the user must choose one of the two buttons.
        CustomDialog.AlertDialogBuilder alertDialog = new CustomDialog.AlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("悬浮窗权限")
                .setMessage("\n您的手机没有授予悬浮窗权限，请开启后再试\n")
                .setPositiveButton("现在去开启", (dialog, which) -> {
                    // After the permission callback, it checks again 500 ms later. If permission
                    // is still missing the dialog reopens, so the flow loops until the user grants
                    // it or taps the negative button.
                    RomUtils.applyPermission(LotTalkVideoActivity.this, new RomUtils.OnSuspensionPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!RomUtils.checkFloatWindowPermission(LotTalkVideoActivity.this)) {
                                        showFloatPermissionDialog();
                                    } else {
                                        // Setting the flag first makes startFloatService finish
                                        // this activity once the floating window takes over.
                                        floatWindowGranted = true;
                                        startFloatService();
                                    }
                                }
                            }, 500L);
                        }
                    });
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        alertDialog.setNegativeButton("暂不开启", (dialog, which) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        alertDialog.create().show();
    }


    /**
     * Returns true for a wired headset or a connected Bluetooth headset profile, and false when
     * there is no Bluetooth adapter. Each call also switches the audio mode to
     * MODE_IN_COMMUNICATION as a side effect.
     */
    private boolean isHeadsetConnected() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (am.isWiredHeadsetOn()) {
            return true;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
            int headsetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (BluetoothProfile.STATE_CONNECTED != headsetState) {
                adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                return false;
            }
            return true;
        }
    }

    /**
     * Removing pending message 100 first keeps at most one poll queued, so repeated calls do not
     * speed up the two-second cadence.
     */
    private void scheduleStatusCheck() {
        if (talkHandler != null) {
            talkHandler.removeMessages(100);
            Message message = new Message();
            message.what = 100;
            talkHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * The presenter reports back through successAction or failAction with type
     * HTTP_QUERY_EQUIP_STATUS.
     */
    private void requestEquipStatus() {
        presenter.queryEquipStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity());
    }

    /**
     * A type 1001 result is dropped unless authPending is set, which makes it one-shot. In
     * both modes the button is re-enabled for another try. Type 1002 re-enables it only while
     * a request is pending.
     */
    @Override
    public void failAction(int type, JsHttpException httpException) {
        if (type == JvideoPresenter.HTTP_HANDLER_EVENT_STATUS) {
            if (!authPending) {
                return;
            }
            if (authPending) {
                authPending = false;
            }
            this.authButton.setEnabled(true);
            this.authButton.setBackgroundResource(R.drawable.btn_auth);
            this.authButton.setTextColor(this.getResources().getColor(R.color.cl_33B578));
            if (this.remoteUnlockSupported) {
                T.showShort(this, "远程开门失败");
            } else {
                T.showShort(this, "确认授权失败");
            }
        } else if (type == JvideoPresenter.HTTP_QUERY_EQUIP_STATUS && authPending) {
            this.authButton.setEnabled(true);
            this.authButton.setBackgroundResource(R.drawable.btn_auth);
            this.authButton.setTextColor(this.getResources().getColor(R.color.cl_33B578));
            T.showShort(this, "确认授权失败");
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void videoTalkStatusChanged(int cmdid) {

    }

    /**
     * Reports false below API 26 even where the platform method exists, which keeps it in line
     * with manageTalk, the only place picture-in-picture is entered.
     */
    @Override
    public boolean isInPictureInPictureMode() {
        return Build.VERSION.SDK_INT >= 26 && super.isInPictureInPictureMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to RomUtils so that returning from the permission settings screen is
        // handled there.
        RomUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm_auth) {
            // The button is greyed and disabled until successAction or failAction answers, which
            // blocks duplicate event requests.
            this.authButton.setEnabled(false);
            this.authButton.setBackgroundResource(R.drawable.btn_auth_gray);
            this.authButton.setTextColor(this.getResources().getColor(R.color.gray_bg));
            // Confirm-authorisation and remote unlock both send event "1001"; any type 1001 result
            // arriving while authPending is false is ignored.
            authPending = true;
            presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "1001");

        } else if (id == R.id.lnCloseSound) {
            // The confirmation text depends on whether the button acts as remote unlock or as
            // authorisation.
            if (!this.endTalkDirect) {
                if (this.remoteUnlockSupported) {
                    this.showHangupDialog("确定挂断吗?");
                } else {
                    this.showHangupDialog("还未授权,确定挂断吗?");
                }
            } else {
                JsMediaManager.getInstance().stopTalk(false);
                this.finish();
            }
        } else if (id == R.id.lnVoice) {
            // While a headset is connected, the speaker/earpiece switch is refused with a toast
            // instead of rerouting.
            if (isHeadsetConnected()) {
                T.showShort(this, "已连接耳机");
            } else {
                toggleMic();
            }
        } else if (id == R.id.lnSound) {
            this.toggleSound();
        } else if (id == R.id.imgZoomIn) {
            this.manageTalk();
        }
        // Reports the click to the Sensors analytics helper after every branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SuppressLint({"InvalidWakeLockTag"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cxd", "JcTalkVideoActivity ----> onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim screen wake lock keeps the screen from turning off during the talk; onResume
        // acquires it again after onPause releases it.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        // Not counted, so the release in onPause lets the screen go off whatever onCreate and
        // onResume acquired.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before releaseTalk so that the delayed startTalk, the retry thread and the onStop
        // check all see the activity as gone.
        destroyed = true;
        Log.d("cxd", "JcTalkVideoActivity ----> onDestroy");
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
        releaseTalk();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs; the key event is always passed on to the superclass unchanged.
        if (keyCode == KeyEvent.KEYCODE_HOME && KeyEvent.ACTION_DOWN == event.getAction()) {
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
        this.inPipMode = isInPictureInPictureMode;
        Log.d("cxd", "isInPictureInPictureMode === " + isInPictureInPictureMode + JSON.toJSONString(newConfig));
        // Entering picture-in-picture fades the controls out, and leaving it fades them back in.
        // Each branch then resizes the surface after a 100 ms delay instead of inside the
        // callback.
        if (isInPictureInPictureMode) {
            setControlsVisible(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Display display = getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();
                    // Uses the same 3:4 rule as bindViews, but takes the width from the default
                    // display: a 720-pixel display gives a height of 960.
                    int height = Math.round((float) width / 3 * 4);

                    ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(width,height);
                    Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height + ",display.width = " + display.getWidth());
                    // In picture-in-picture the surface is anchored only to the top-left corner,
                    // while the full-screen branch pins all four sides to centre it.
                    clp.leftToLeft = ConstraintSet.PARENT_ID;
                    clp.topToTop = ConstraintSet.PARENT_ID;
                    talkSurface.setLayoutParams(clp);
                    talkSurface.getHolder().setFixedSize(width,height);
                    talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
                }
            }, 100L);
        } else {
            setControlsVisible(true);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Display display = getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();
                    int height = Math.round((float) width / 3 * 4);
                    ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(width,height);
                    Log.d("cxd","width == " + rootLayout.getWidth() + ",height = " + height);
                    clp.leftToLeft = ConstraintSet.PARENT_ID;
                    clp.topToTop = ConstraintSet.PARENT_ID;
                    clp.rightToRight = ConstraintSet.PARENT_ID;
                    clp.bottomToBottom = ConstraintSet.PARENT_ID;
                    talkSurface.setLayoutParams(clp);
                    talkSurface.getHolder().setFixedSize(width,height);
                    talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
                }
            }, 100L);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("cxd", "JcTalkVideoActivity ----> onRestart");

        // Only a connected session that was in picture-in-picture gets its video surface rebound,
        // one second after restart.
        if (connected && inPipMode) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (talkSurface != null) {
                        JsMediaManager.getInstance().resetSurfaceView(talkSurface);
                    }

                }
            }, 1000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("cxd", "JcTalkVideoActivity ----> onResume");
        // The zoom icon is shown again only outside picture-in-picture, because manageTalk hides
        // it on entry.
        if (!isInPictureInPictureMode()) {
            this.zoomInIcon.setVisibility(View.VISIBLE);
        }

        // Rebinds the live session to this surface one second after resume; the null check guards
        // a surface that is not bound yet.
        if (this.connected) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (talkSurface != null) {
                        JsMediaManager.getInstance().resetSurfaceView(talkSurface);
                    }
                }
            }, 1000L);
        }
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("cxd", "JcTalkVideoActivity ----> onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Captures the picture-in-picture state at stop time as an effectively final value that
        // the delayed Runnable can read.
        boolean isDestory = inPipMode;
        // A stop caused by the user leaving (onUserLeaveHint) only clears the flag; every other
        // stop runs the delayed check below.
        if (this.leftByUser) {
            this.leftByUser = false;
        } else {
            // A one-element array lets the first Runnable hand its result to the second. Both run
            // on the main looper, so the 50 ms check always finishes before the 300 ms decision.
            final boolean[] screenOff = {false};
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d("cxd", "JcTalkVideoActivity ----> " + " onStop 00" + isScreenOn() + ",screenOff2 = " + isKeyguardLocked());
                    // Despite its name, screenOff holds true when the keyguard is not shown and
                    // the screen is on.
                    screenOff[0] = !isKeyguardLocked() && isScreenOn();
                }
            }, 50L);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d("cxd", "JcTalkVideoActivity ----> onStop 11 isDestory = " + isDestory + ",screenOff = " + screenOff[0]);
                    // Releases the talk only when all four conditions hold: the screen is on and
                    // unlocked, the API is 26+, the stop happened in picture-in-picture, and the
                    // activity has not been destroyed.
                    if (screenOff[0] && Build.VERSION.SDK_INT >= 26 && isDestory && !destroyed) {
                        releaseTalk();
                    }
                }
            }, 300L);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Consumed by the next onStop, so a user-initiated leave skips the screen check there.
        this.leftByUser = true;
        Log.d("cxd", "JcTalkVideoActivity ----> onUserLeaveHint");
    }

    @Override
    public void successAction(int type, ResponseBase response) {
        // As in failAction, a type 1001 result is handled only once per tap, because authPending
        // is cleared here.
        if (type == JvideoPresenter.HTTP_HANDLER_EVENT_STATUS) {
            if (!authPending) {
                return;
            }
            if (authPending) {
                authPending = false;
            }
            // A successful authorisation leaves the button grey, relabelled and disabled, so it
            // cannot be sent again. Remote unlock re-enables the button after success as well, so
            // the door can be opened again.
            if (!this.remoteUnlockSupported) {
                if (response.isSuccess()) {
                    this.authButton.setBackgroundResource(R.drawable.btn_auth_gray);
                    this.authButton.setText("已授权");
                    this.authButton.setTextColor(this.getResources().getColor(R.color.white));
                    this.authButton.setEnabled(false);
                    T.showShort(this, "确认授权成功");
                } else {
                    this.authButton.setEnabled(true);
                    this.authButton.setBackgroundResource(R.drawable.btn_auth);
                    this.authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                    T.showShort(this, response.getMessage());
                }
            } else if (response.isSuccess()) {
                this.authButton.setEnabled(true);
                this.authButton.setBackgroundResource(R.drawable.btn_auth);
                this.authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                T.showShort(this, "远程开门成功");
            } else {
                this.authButton.setEnabled(true);
                this.authButton.setBackgroundResource(R.drawable.btn_auth);
                this.authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                T.showShort(this, response.getMessage());
            }
        } else if (type == JvideoPresenter.HTTP_QUERY_EQUIP_STATUS) {
            // Reads only the first data item. A talk status of 5 marks the call ended, which stops
            // the polling and leaves the screen.
            int callState = ((EquipStatusResponse) response).getDataItems().get(0).getTalkStatus();
            Log.d("http", "HTTP_QUERY_EQUIP_STATUS status === " + callState);
            if (callState == 5) {
                // Set before exitTalk so that releaseTalk does not also send the "2" event.
                this.callEnded = true;
                exitTalk();
            }
        }
    }

    /**
     * Handles HEADSET_PLUG, whose "state" extra is 0 for unplugged and 1 for plugged, and the
     * window_broad_cast action registered in initViews.
     */
    public class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    // Presets the flag to the opposite of the wanted route before toggling: on
                    // unplug, speakerOn goes false, toggleMic selects the speakerphone and sets it
                    // back to true.
                    speakerOn = false;
                    toggleMic();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // On plug, speakerOn goes true, so toggleMic routes to the earpiece and leaves
                    // the flag false.
                    speakerOn = true;
                    toggleMic();
                }
            } else if ("window_broad_cast".equals(intent.getAction())) {
                showFloatPermissionDialog();
            }
        }
    }

    /**
     * Can run more than once (exitTalk, onDestroy, the onStop check), so each step either checks a
     * flag or nulls the field it clears.
     */
    private void releaseTalk() {
        JsMediaManager.getInstance().removeActivity("LotTalkVideoActivity");
        Log.d("cxd", "JcTalkVideoActivity ----> destoryData");
        // Skipped once the call has been handed to the floating window, so that window keeps the
        // session; otherwise it reports "2" once and destroys the session.
        if (this.allowFloatWindow) {
            this.connected = false;
            if (!this.endTalkDirect) {
                if (!callEnded) {
                    if (JsMediaManager.getInstance().isCall()) {
                        // presenter is null if initViews never ran.
                        if (this.presenter != null && JsMediaManager.getInstance().isCall()) {
                            presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2");
                        }
                        callEnded = true;
                    }
                }
            }
            Log.d("cxd", "JcTalkVideoActivity ----> 销毁了视频对讲资源");
            JsMediaManager.getInstance().destory();
        }
        this.leftByUser = false;

        if (this.headsetReceiver != null) {
            // Nulled after unregistering, because unregistering the same receiver a second time
            // would throw IllegalArgumentException.
            this.unregisterReceiver(this.headsetReceiver);
            this.headsetReceiver = null;
        }

        this.retryCount = 0;

        if (this.talkHandler != null) {
            this.talkHandler.removeMessages(100);
            // Nulling the handler makes scheduleStatusCheck a no-op, which ends the poll loop even
            // if a message 100 was already being handled.
            this.talkHandler = null;
        }
    }


    class TalkHandler extends WeakHandler<LotTalkVideoActivity> {
        public TalkHandler(LotTalkVideoActivity weakRef) {
            super(weakRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 both queries the equipment status and queues the next query, which forms
            // the two-second poll that releaseTalk stops.
            if (msg.what == 100) {
                ((LotTalkVideoActivity) this.getOwner()).requestEquipStatus();
                ((LotTalkVideoActivity) this.getOwner()).scheduleStatusCheck();
            }

        }
    }

    @Override
    public void onStateChanged(int changeStatusCode) {
        Log.d("cxd", "changeStatusCode === " + changeStatusCode);
        // Each listed code shows its toast and finishes, which leads to onDestroy and releaseTalk;
        // any other code is only logged.
        if (changeStatusCode == 1001) {
            T.showShort(this, "对讲失败");
            this.finish();
        } else if (changeStatusCode == 1002) {
            T.showShort(this, "设备忙");
            this.finish();
        } else if (changeStatusCode == 1003) {
            T.showShort(this, "设备未注册");
            this.finish();
        } else if (changeStatusCode == 1004) {
            T.showShort(this, "通讯异常");
            this.finish();
        } else if (changeStatusCode == 1011) {
            T.showShort(this, "设备离线");
            this.finish();
        } else if (changeStatusCode == 1012) {
            T.showShort(this, "设备不存在");
            this.finish();
        }

    }

    private void startTalk() {
        this.talkSurface.setVisibility(View.VISIBLE);
        int state;
        // reqTalk draws the video on talkSurface; return values 0 and 1 count as connected and
        // every other value as a failure.
        state = JsMediaManager.getInstance().reqTalk(this.talkSurface, false);
        if (state == 0 || state == 1) {
            this.connected = true;
        } else {
            this.connected = false;
            ++this.retryCount;
            // retry up to 5 times, one second apart
            if (this.retryCount <= 5) {
                // Each retry sleeps one second on a new thread and then calls startTalk from that
                // thread. The count goes 1 to 5 over the retries, so a sixth failure (retryCount
                // 6) ends them, with six attempts in total.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                            // A hang-up or close while waiting ends the retries.
                            if (!destroyed) {
                                startTalk();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

    }

    public void toggleMic() {
        // Fetched on every call because routeAudio uses this field.
        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (this.speakerOn) {
            this.routeAudio(false);
            this.speakIcon.setImageResource(R.drawable.ic_voice_on);
        } else {
            this.routeAudio(true);
            this.speakIcon.setImageResource(R.drawable.ic_voice_close);
        }

        // Flipped after routing, so the flag always names the route just applied: true after
        // switching to the speaker, false after switching to the earpiece.
        this.speakerOn = !this.speakerOn;
    }

    @Override
    protected void initListeners() {
        // All five controls share onClick, which tells them apart by view id.
        this.authButton.setOnClickListener(this);
        this.closeSoundLayout.setOnClickListener(this);
        this.voiceLayout.setOnClickListener(this);
        this.soundLayout.setOnClickListener(this);
        this.zoomInIcon.setOnClickListener(this);
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Uses the PowerManager screen-on query; onStop combines it with the keyguard check.
        return pm.isScreenOn();
    }

    public boolean isKeyguardLocked() {
        KeyguardManager manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // True while the keyguard is shown and input is restricted to it.
        return manager.inKeyguardRestrictedInputMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_talk;
    }

    @Override
    protected void initViews() {
        // Registers under the same key that releaseTalk later removes.
        JsMediaManager.getInstance().addActivity("LotTalkVideoActivity", this);
        initBeforeViews();
        // The presenter is created before any poll or click can use it; bindViews must precede
        // setControlsVisible, which fades in the bound views.
        this.presenter = new JvideoPresenter(this);
        RomUtils.checkRecordAudio(this);
        this.bindViews();
        this.talking = this.checkTalking();
        String fromFloatWindow = this.getIntent().getStringExtra("fromWindow");
        if (!this.isInPictureInPictureMode()) {
            this.setControlsVisible(true);
        }

        // Any floating window still showing is dismissed, because the call is now shown full
        // screen.
        WindowUtil.getInstance().dismissWindow();

        // A fresh start requests the session after 1.5 seconds unless the activity has been
        // destroyed. Coming from the floating window, the session already exists and is only
        // marked connected.
        if (!StringUtils.isEquals("yes", fromFloatWindow)) {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    if (!destroyed) {
                        startTalk();
                    }
                }
            }, 1500L);
        } else {
            this.connected = true;
        }

        this.headsetReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("window_broad_cast");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        this.registerReceiver(this.headsetReceiver, intentFilter);
        this.applyEntity((LotEntity) JsMediaManager.getInstance().getBaseEntity());
        // Sets the first route: with a headset, speakerOn is still true, so toggleMic selects the
        // earpiece; without one, the flag is forced false first, so toggleMic selects the
        // speakerphone.
        if (isHeadsetConnected()) {
            this.toggleMic();
        } else {
            this.speakerOn = false;
            this.toggleMic();
        }

        this.showUserInfo(JsMediaManager.getInstance().getUserInfo());
        // Starts the two-second equipment-status poll, which runs until releaseTalk nulls
        // talkHandler.
        scheduleStatusCheck();
    }

    private void showUserInfo(UserInfo userInfo) {
        // An empty title keeps the layout's text. A head portrait of -1 keeps the layout's icon;
        // any other value is used as a drawable resource id.
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            this.userTypeText.setText(userInfo.getTitle());
        }

        if (userInfo.getHeadPortrait() != -1) {
            this.userIcon.setImageResource(userInfo.getHeadPortrait());
        }

    }

    private void applyEntity(LotEntity entity) {
        // A null entity leaves the auth button as the layout defines it.
        if (entity != null) {
            this.updateAuthButton(entity);
        }
    }

    @Override
    protected void initData() {
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            AnimateUtil.fadeIn(this.zoomInIcon);
            AnimateUtil.fadeIn(this.userTypeText);
            AnimateUtil.fadeIn(this.userPlaceText);
            AnimateUtil.fadeIn(this.userIcon);
            AnimateUtil.fadeIn(this.soundLayout);
            AnimateUtil.fadeIn(this.closeSoundLayout);
            AnimateUtil.fadeIn(this.voiceLayout);
            // The auth button is not faded in here; updateAuthButton decides whether it is shown
            // and how it is labelled.
            this.updateAuthButton((LotEntity) JsMediaManager.getInstance().getBaseEntity());
        } else {
            AnimateUtil.fadeOut(this.zoomInIcon);
            AnimateUtil.fadeOut(this.userTypeText);
            AnimateUtil.fadeOut(this.userPlaceText);
            AnimateUtil.fadeOut(this.userIcon);
            AnimateUtil.fadeOut(this.soundLayout);
            AnimateUtil.fadeOut(this.closeSoundLayout);
            AnimateUtil.fadeOut(this.voiceLayout);
            AnimateUtil.fadeOut(this.authButton);
        }

    }

    private void updateAuthButton(LotEntity scene) {
        // Matches single characters anywhere in the scenarios string, and "7" takes priority. For
        // example, "1,7" gives the authorisation label without touching remoteUnlockSupported, "3"
        // gives remote unlock, and an empty string hides the button and clears the flag.
        if (StringUtils.isNotEmpty(scene.getScenarios())) {
            if (scene.getScenarios().indexOf("7") >= 0) {
                this.authButton.setVisibility(View.VISIBLE);
                this.authButton.setText("确认授权");
            } else if (scene.getScenarios().indexOf("1") >= 0 || scene.getScenarios().indexOf("3") >= 0) {
                this.authButton.setVisibility(View.VISIBLE);
                this.authButton.setText("远程开门");
                this.remoteUnlockSupported = true;
            } else {
                this.authButton.setVisibility(View.GONE);
            }
        } else {
            this.remoteUnlockSupported = false;
            this.authButton.setVisibility(View.GONE);
            this.authButton.setText("确认授权");
        }

    }

    private void showHangupDialog(String warnMsg) {
        CustomDialog.AlertDialogBuilder alertDialog = new CustomDialog.AlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        // On confirm it stops the talk and sets callEnded before exitTalk, so releaseTalk sends no
        // "2" event. The "2003" event is sent only while isCall is true.
        alertDialog.setTitle(warnMsg).setPositiveButton("确定", (dialog, which) -> {
            JsMediaManager.getInstance().stopTalk(false);
            this.callEnded = true;
            if (JsMediaManager.getInstance().isCall()) {
                this.presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2003");
            }

            dialog.dismiss();
            this.exitTalk();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        alertDialog.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        alertDialog.create().show();
    }

    /**
     * Uses the hidden AudioSystem.setForceUse through reflection, only for the earpiece route, so
     * the speaker route does not depend on it. If a later step throws, the exception is swallowed
     * and the routing may be only partly applied.
     */
    private void routeAudio(boolean on) {
        try {
            // Points the volume keys at the voice-call stream on both routes.
            this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            if (on) {
                this.audioManager.setMicrophoneMute(false);
                this.audioManager.setSpeakerphoneOn(true);
                // The speaker route ends in MODE_NORMAL, while the earpiece route below ends in
                // MODE_IN_COMMUNICATION.
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                this.audioManager.setSpeakerphoneOn(false);
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", Integer.TYPE, Integer.TYPE);
                // setForceUse is static, so it is invoked with a null receiver.
                setForceUse.invoke(null, 0, 0);
                this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startFromWindow(Context context) {
        Intent intent = new Intent(context, LotTalkVideoActivity.class);
        // The "fromWindow" extra set to "yes" makes initViews skip startTalk and treat the
        // existing session as connected. NEW_TASK is needed because the context may not be an
        // activity.
        intent.putExtra("fromWindow", "yes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
