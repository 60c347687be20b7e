/*
 * Drives one video intercom call screen: it starts the talk through JsMediaManager on a
 * SurfaceView with retries, polls equipment status every two seconds, and offers mute, speaker
 * switching, authorisation or remote door opening, hang-up, and shrinking into picture-in-picture
 * or a floating window service. The JsMediaManager singleton holds the session, the current
 * LotEntity and the user info, while JvideoPresenter sends requests whose results return through
 * successAction and failAction. Boolean flags coordinate these paths, and releaseTalkResources is
 * the shared teardown reached from hang-up, device errors, onDestroy and a closed
 * picture-in-picture window. initViews binds the views before the delayed talk request, the poll
 * and the audio routing use them.
 */
package com.galsatix.media.library.activity.lot;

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
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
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
import com.galsatix.media.library.widget.dialog.AlertDialogBuilder;
import com.galsatix.media.library.common.BaseActivity;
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
 * Every clickable control routes to onClick, request results arrive in successAction and
 * failAction, and the device error codes handled in onStateChanged end the call through
 * hangUpAndExit.
 */
public class LocalLotTalkVideoActivity extends BaseActivity implements View.OnClickListener, IVidoTalkStatus, BaseView {

    /**
     * Drives the poll loop: each MSG_SCHEDULE_STATUS message sends one status query and queues the
     * next, so polling repeats until releaseTalkResources removes the pending message and sets
     * statusHandler to null, after which scheduleStatusPoll does nothing.
     */
    class StatusPollHandler extends WeakHandler<LocalLotTalkVideoActivity> {
        public StatusPollHandler(LocalLotTalkVideoActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCHEDULE_STATUS:
                    getOwner().queryEquipStatus();
                    getOwner().scheduleStatusPoll();
                    break;
            }
        }
    }

    /**
     * Receives the wired headset plug broadcast and the window_broad_cast action registered in
     * initViews; an intent that carries a state extra is treated as a headset change whatever its
     * action.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // State 0 (unplugged) forces earpieceMode to false, so toggleSpeaker turns the
                // speaker on; state 1 (plugged) forces it to true, so the toggle routes audio off
                // the speaker. Any other state value is ignored.
                if (intent.getIntExtra("state", 0) == 0) {
                    earpieceMode = false;
                    toggleSpeaker();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    earpieceMode = true;
                    toggleSpeaker();
                }
            } else {
                String action = intent.getAction();
                // Reached only for intents without a state extra; asks the user to grant the
                // overlay permission.
                if ("window_broad_cast".equals(action)) {
                    showFloatPermissionDialog();
                }
            }
        }

    }

    protected static final String TAG = "cxd";
    private static final int MSG_SCHEDULE_STATUS = 100;
    private LinearLayout closeSoundLayout;
    private LinearLayout voiceLayout;
    private LinearLayout soundLayout;
    private SurfaceView talkSurface;
    private TextView userTypeText;
    private TextView userPlaceText;
    private ImageView speakIcon;
    private ImageView soundIcon;
    private ImageView userIcon;
    private ImageView zoomInIcon;
    private JvideoPresenter presenter;
    private Button authButton;
    private ConstraintLayout rootLayout;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Read before each toggle: true means the next toggleSpeaker call routes audio away from the
     * speaker, and the flip that follows leaves it true only while the speaker is on.
     */
    private boolean earpieceMode = true;
    /**
     * Mirrors the mute state last sent to JsMediaManager; toggleSilence flips it only once the
     * talk is connected.
     */
    private boolean talkSilenced = false;
    protected boolean isTalking = false;
    /**
     * Set when reqTalk returns 0 or 1, or at once when the screen is reopened from the floating
     * window; it gates mute and the surface resets on resume and restart, and is cleared when the
     * session is released.
     */
    private boolean talkConnected = false;
    /**
     * True from an authorisation click until its reply or failure arrives; event replies that come
     * while it is false are dropped.
     */
    boolean authPending = false;

    /**
     * Set by onUserLeaveHint so the next onStop returns without the picture-in-picture teardown
     * check.
     */
    private boolean leftByUser = false;
    /**
     * When false, releaseTalkResources leaves the JsMediaManager session running: no hang-up event
     * and no destory call. Cleared only on the pre-API-26 floating window path.
     */
    private boolean ownsTalkSession = true;
    /**
     * Cached from onPictureInPictureModeChanged so onStop and onRestart can tell whether the
     * window was in picture-in-picture.
     */
    private boolean inPictureInPicture = false;
    /**
     * Set by a confirmed hang-up, a status reply of 5, or the release that sends event 2, so
     * releaseTalkResources sends that event at most once.
     */
    private boolean talkEnded = false;
    /**
     * Tells startFloatingService whether to finish this activity before the service starts.
     */
    private boolean needFinish;
    /**
     * Set when the scenarios allow remote door opening; it makes the auth button reusable after
     * replies and failures, and changes the hang-up prompt text.
     */
    private boolean remoteUnlockAllowed = false;
    /**
     * When true the close control stops the talk and finishes without a confirmation, and
     * releaseTalkResources sends no hang-up event.
     */
    private boolean hangUpDone = false;
    /**
     * Counts failed reqTalk attempts; releaseTalkResources resets it to zero.
     */
    int retryCount = 0;
    /**
     * Volatile because the retry thread in startTalk reads it off the main thread; set at the
     * start of onDestroy so the delayed first request and pending retries stop.
     */
    private volatile boolean destroyed = false;

    private MyReceiver receiver;
    /**
     * Created with the activity; once releaseTalkResources nulls it, polling cannot restart on
     * this instance.
     */
    private StatusPollHandler statusHandler = new StatusPollHandler(this);

    private boolean isTalkActive() {
        return JsMediaManager.getInstance().isTalking();
    }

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
        // Posted so the width is read after the first layout pass, when getWidth is no longer 0.
        // The surface gets a 3:4 portrait box from that width, e.g. 1080 wide gives round(1080 /
        // 3.0 * 4) = 1440 high, centred by constraining all four sides to the parent.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                int allWidth = rootLayout.getWidth();
                int height = Math.round(allWidth / 3.0f * 4);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(allWidth, height);
                Log.d("cxd", "width == " + rootLayout.getWidth() + ",height = " + height);
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                talkSurface.setLayoutParams(layoutParams);
                // Fixes the surface buffer to the same size as the view box.
                talkSurface.getHolder().setFixedSize(allWidth, height);
            }
        });
        // The surface is placed in the media overlay layer only when not in picture-in-picture.
        talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
    }

    /**
     * On API 26 and up the activity itself shrinks into a 3:4 picture-in-picture window; older
     * versions hand the call over to WindowShowService instead.
     */
    private void switchToPip() {
        Log.d(TAG, "*****manageTalk********");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                PictureInPictureParams.Builder pipParamsBuilder = new PictureInPictureParams.Builder();
                pipParamsBuilder.setAspectRatio(new Rational(3, 4));
                enterPictureInPictureMode(pipParamsBuilder.build());
            } catch (IllegalArgumentException e) {
                enterPictureInPictureMode();
            }
            zoomInIcon.setVisibility(View.GONE);
        } else {
            // From here any later releaseTalkResources on this activity keeps the JsMediaManager
            // session running.
            ownsTalkSession = false;
            // With permission, the service path runs 500 ms later and needFinish, set below before
            // that delay ends, makes it finish this activity first. Without it, needFinish is
            // false and startFloatingService runs now, starting the service while this activity
            // stays open.
            if (RomUtils.checkFloatWindowPermission(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFloatingService();
                    }
                }, 500);
                needFinish = true;
            } else {
                needFinish = false;
                startFloatingService();
            }
            zoomInIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Even after finish is requested, the service start is still posted 200 ms later on the main
     * looper, so it runs after the finish request.
     */
    private void startFloatingService() {
        if (needFinish) {
            finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(LocalLotTalkVideoActivity.this, WindowShowService.class));
            }
        }, 200);
    }

    /**
     * Mute is refused with a toast until the talk is connected. The icon and talkSilenced flip
     * together, so the icon shows the state last sent to JsMediaManager.
     */
    private void toggleSilence() {
        if (!talkConnected) {
            T.showShort(this, "正在建立连接");
            return;
        }
        if (!talkSilenced) {
            JsMediaManager.getInstance().setTalkSilence(true);
            soundIcon.setImageResource(R.drawable.ic_sound_close);
        } else {
            JsMediaManager.getInstance().setTalkSilence(false);
            soundIcon.setImageResource(R.drawable.ic_sound_on);
        }
        talkSilenced = !talkSilenced;
    }

    /**
     * Shared exit for hang-up, a status reply of 5 and device errors. onDestroy then calls
     * releaseTalkResources again; the nulled receiver and handler and the talkEnded flag keep that
     * second pass from unregistering twice or sending another hang-up event.
     */
    private void hangUpAndExit() {
        releaseTalkResources();
        finish();
    }

    /**
     * Non-cancelable, so the user must pick a button. On grant, the check is repeated after 500
     * ms: if permission is still missing this dialog reopens, otherwise the activity finishes and
     * the floating window service starts.
     */
    private void showFloatPermissionDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle("悬浮窗权限")
                .setMessage("\n您的手机没有授予悬浮窗权限，请开启后再试\n")
                .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog1, int which) {
                        RomUtils.applyPermission(LocalLotTalkVideoActivity.this, new RomUtils.OnSuspensionPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!RomUtils.checkFloatWindowPermission(LocalLotTalkVideoActivity.this)) {
                                            showFloatPermissionDialog();
                                        } else {
                                            needFinish = true;
                                            startFloatingService();
                                        }
                                    }
                                }, 500);
                            }
                        });
                        // Dismissed right after the permission request starts, not when the grant
                        // arrives.
                        dialog1.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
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

    /**
     * Checks a wired headset first, then the Bluetooth headset profile. Calling it also sets the
     * audio mode to MODE_IN_COMMUNICATION as a side effect, before any setAudioRoute call changes
     * the mode again.
     */
    private boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        boolean usbConnected = audioManager.isWiredHeadsetOn();
        if (usbConnected) {
            return usbConnected;
        }
        BluetoothAdapter mBA = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter can have no Bluetooth headset.
        if (mBA == null) {
            return false;
        }
        boolean btheadsetConnected = true;
        if (mBA.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
            mBA.getProfileConnectionState(BluetoothProfile.HEADSET);
            btheadsetConnected = false;
        }
        return btheadsetConnected;
    }

    // Polls the equipment status every two seconds
    private void scheduleStatusPoll() {
        // Removing any queued message first keeps at most one poll pending, so calling this again
        // restarts the two-second wait rather than starting a second loop.
        if (statusHandler != null) {
            statusHandler.removeMessages(MSG_SCHEDULE_STATUS);
            Message msg = new Message();
            msg.what = MSG_SCHEDULE_STATUS;
            statusHandler.sendMessageDelayed(msg, 2000);
        }
    }

    private void queryEquipStatus() {
        // The result comes back under HTTP_QUERY_EQUIP_STATUS in successAction or failAction.
        presenter.queryEquipStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity());
    }

    /**
     * For 1001, failures are ignored unless a request is pending. For 1002, a failure also
     * re-enables the auth button while a request is pending.
     */
    @Override
    public void failAction(int requestCode, JsHttpException e) {
        // A failed event request clears the pending flag whichever mode applies.
        if (requestCode == JvideoPresenter.HTTP_HANDLER_EVENT_STATUS) {
            if (!authPending) {
                return;
            }
            if (authPending) {
                authPending = false;
            }
            // In remote-open mode the button is re-enabled so the user can try again; in confirm
            // mode only a toast appears and the button stays disabled and grey as the click left
            // it.
            if (remoteUnlockAllowed) {
                authButton.setEnabled(true);
                authButton.setBackgroundResource(R.drawable.btn_auth);
                authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                T.showShort(this, "远程开门失败");
            } else {
                T.showShort(this, "确认授权失败");
            }
        } else if (requestCode == JvideoPresenter.HTTP_QUERY_EQUIP_STATUS && authPending) {
            authButton.setEnabled(true);
            authButton.setBackgroundResource(R.drawable.btn_auth);
            authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
            T.showShort(this, "确认授权失败");
        }
    }

    @Override
    public boolean isInPictureInPictureMode() {
        // The platform method exists from API 26; older versions report false, so bindViews,
        // onResume and initViews can call it on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.isInPictureInPictureMode();
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RomUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        // The button stays disabled and grey until a reply or failure arrives, which blocks a
        // second click while the request is in flight.
        if (i == R.id.btn_confirm_auth) {
            authButton.setEnabled(false);
            authButton.setBackgroundResource(R.drawable.btn_auth_gray);
            authButton.setTextColor(getResources().getColor(R.color.gray_bg));
            // Confirm-authorisation and remote unlock both send event "1001".
            authPending = true;
            presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "1001");
        } else if (i == R.id.lnCloseSound) {
            // With remote opening allowed the prompt only asks to confirm the hang-up; without it
            // the prompt also warns that authorisation has not been given yet.
            if (!hangUpDone) {
                if (remoteUnlockAllowed) {
                    showHangUpConfirm("确定挂断吗?");
                } else {
                    showHangUpConfirm("还未授权,确定挂断吗?");
                }
            } else {
                JsMediaManager.getInstance().stopTalk(false);
                finish();
            }
        } else if (i == R.id.lnVoice) {
            // With a headset connected the route is left unchanged and a toast says so.
            if (isHeadsetConnected()) {
                T.showShort(this, "已连接耳机");
            } else {
                toggleSpeaker();
            }
        } else if (i == R.id.lnSound) {
            toggleSilence();
        } else if (i == R.id.imgZoomIn) {
            switchToPip();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "JcTalkVideoActivity ----> onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        // Not counted, so the release in onPause lets the screen go off whatever onCreate and
        // onResume acquired.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        // destroyed is set right after the base call so posted runnables and the retry thread see
        // it before the teardown below.
        super.onDestroy();
        destroyed = true;
        Log.d(TAG, "JcTalkVideoActivity ----> onDestroy");
        if (wakeLock != null) {
            wakeLock.release();
        }
        releaseTalkResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs a Home key down; every key, Home included, still goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "onKeyDown ACTION_DOWN ----》 ");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "JcTalkVideoActivity ----> onPause");
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Recorded before the layout change so onStop and onRestart see the new mode.
        inPictureInPicture = isInPictureInPictureMode;
        Log.d(TAG, "isInPictureInPictureMode === " + isInPictureInPictureMode + JSON.toJSONString(newConfig));
        // Entering hides the controls and, after 100 ms, resizes the surface to a 3:4 box from the
        // display width pinned to the top-left only; leaving fades the controls back in and pins
        // the box on all four sides so it is centred again.
        if (isInPictureInPictureMode) {
            setViewsVisible(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    int allWidth = defaultDisplay.getWidth();
                    int height = Math.round(allWidth / 3.0f * 4);
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(allWidth, height);
                    Log.d(TAG, "width == " + rootLayout.getWidth() + ",height = " + height + ",display.width = " + defaultDisplay.getWidth());
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    talkSurface.setLayoutParams(layoutParams);
                    talkSurface.getHolder().setFixedSize(allWidth, height);
                    // Read when the delayed resize runs rather than from the parameter, so the
                    // overlay choice follows the mode at that moment.
                    talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
                }
            }, 100);
        } else {
            setViewsVisible(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    int allWidth = defaultDisplay.getWidth();
                    int height = Math.round(allWidth / 3.0f * 4);
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(allWidth, height);
                    Log.d(TAG, "width == " + rootLayout.getWidth() + ",height = " + height);
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    talkSurface.setLayoutParams(layoutParams);
                    talkSurface.getHolder().setFixedSize(allWidth, height);
                    talkSurface.setZOrderMediaOverlay(!isInPictureInPictureMode());
                }
            }, 100);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "JcTalkVideoActivity ----> onRestart");
        // Only a connected call that was in picture-in-picture gets its surface handed back to
        // JsMediaManager, one second after the restart.
        if (talkConnected && inPictureInPicture) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (talkSurface != null) {
                        JsMediaManager.getInstance().resetSurfaceView(talkSurface);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "JcTalkVideoActivity ----> onResume");
        // The zoom control is shown only outside picture-in-picture; switchToPip hides it.
        if (!isInPictureInPictureMode()) {
            zoomInIcon.setVisibility(View.VISIBLE);
        }
        // One second after resuming, a connected call has its surface handed back to
        // JsMediaManager through resetSurfaceView.
        if (talkConnected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (talkSurface != null) {
                        JsMediaManager.getInstance().resetSurfaceView(talkSurface);
                    }
                }
            }, 1000);
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "JcTalkVideoActivity ----> onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Holds whether the activity was in picture-in-picture when it stopped, since the mode may
        // change before the delayed checks run.
        final boolean isDestory = inPictureInPicture;
        // A stop caused by the user leaving, such as pressing Home, keeps the call; the flag is
        // consumed so only this stop is skipped.
        if (leftByUser) {
            leftByUser = false;
            return;
        }
        // When the picture-in-picture window is closed while the screen is on and unlocked, release the talk
        final boolean[] screenOff = {false};
        // The one-element array lets this runnable store a result the second one reads; both are
        // posted to the main looper, so the 50 ms check finishes before the 300 ms decision.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JcTalkVideoActivity ----> " + " onStop 00" + isScreenOn() + ",screenOff2 = " + isKeyguardLocked());
                screenOff[0] = !isKeyguardLocked() && isScreenOn();
            }
        }, 50);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JcTalkVideoActivity ----> onStop 11 isDestory = " + isDestory + ",screenOff = " + screenOff[0]);
                // Example: closing the picture-in-picture window with the screen on and unlocked
                // on API 26 makes all four conditions true and releases the call; if the screen is
                // off or locked, the stored value is false and the call survives the stop.
                if (screenOff[0] && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isDestory && !destroyed) {
                    releaseTalkResources();
                }
            }
        }, 300);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leftByUser = true;
        Log.d(TAG, "JcTalkVideoActivity ----> onUserLeaveHint");
    }

    @Override
    public void successAction(int requestCode, ResponseBase response) {
        if (requestCode == JvideoPresenter.HTTP_HANDLER_EVENT_STATUS) {
            // Replies that arrive with no pending authorisation are ignored.
            if (!authPending) {
                return;
            }
            if (authPending) {
                authPending = false;
            }
            // Confirm mode: success locks the button as authorised for the rest of the call, and a
            // failure shows the server message while the button stays disabled.
            if (!remoteUnlockAllowed) {
                if (response.isSuccess()) {
                    authButton.setBackgroundResource(R.drawable.btn_auth_gray);
                    authButton.setText("已授权");
                    authButton.setTextColor(getResources().getColor(R.color.white));
                    authButton.setEnabled(false);
                    T.showShort(this, "确认授权成功");
                } else {
                    T.showShort(this, response.getMessage());
                }
            } else if (response.isSuccess()) {
                authButton.setEnabled(true);
                authButton.setBackgroundResource(R.drawable.btn_auth);
                authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                T.showShort(this, "远程开门成功");
            } else {
                authButton.setEnabled(true);
                authButton.setBackgroundResource(R.drawable.btn_auth);
                authButton.setTextColor(getResources().getColor(R.color.cl_33B578));
                T.showShort(this, response.getMessage());
            }
        } else if (requestCode == JvideoPresenter.HTTP_QUERY_EQUIP_STATUS) {
            EquipStatusResponse statusResponse = (EquipStatusResponse) response;
            // Only the first data item is read; a talk status of 5 sets talkEnded before teardown,
            // so releaseTalkResources sends no hang-up event.
            EquipStatusResponse.VideoTalkStatus talkStatus = statusResponse.getDataItems().get(0);
            if (talkStatus.getTalkStatus() == 5) {
                talkEnded = true;
                hangUpAndExit();
            }
        }
    }

    private void releaseTalkResources() {
        // Removes this activity from JsMediaManager first, whether or not it owns the session.
        JsMediaManager.getInstance().removeActivity("LocalLotTalkVideoActivity");
        Log.d(TAG, "JcTalkVideoActivity ----> destoryData");
        if (ownsTalkSession) {
            talkConnected = false;
            // Event 2 goes out only while JsMediaManager still reports a call and no other path
            // has ended it; setting talkEnded then blocks a repeat on the next release.
            if (!(hangUpDone || talkEnded) && JsMediaManager.getInstance().isCall()) {
                if (!(presenter == null || !JsMediaManager.getInstance().isCall())) {
                    presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2");
                }
                talkEnded = true;
            }
            Log.d(TAG, "JcTalkVideoActivity ----> 销毁了视频对讲资源");
            JsMediaManager.getInstance().destory();
        }
        leftByUser = false;
        if (receiver != null) {
            // Nulled after unregistering so a second release does not unregister again, which
            // would throw.
            unregisterReceiver(receiver);
            receiver = null;
        }
        retryCount = 0;
        if (statusHandler != null) {
            // Removing the message and dropping the handler stops the poll loop, since
            // scheduleStatusPoll checks for null.
            statusHandler.removeMessages(MSG_SCHEDULE_STATUS);
            statusHandler = null;
        }
    }

    // Requests the talk, retrying up to five times one second apart
    private void startTalk() {
        // A return of 0 or 1 counts as success; anything else schedules a retry. Example: if every
        // call fails, the sixth failure raises retryCount to 6 and no retry follows, so reqTalk
        // runs six times in all.
        talkSurface.setVisibility(View.VISIBLE);
        int result = JsMediaManager.getInstance().reqTalk(talkSurface, false);
        if (result == 0 || result == 1) {
            talkConnected = true;
            return;
        }
        talkConnected = false;
        retryCount++;
        if (retryCount <= 5) {
            // The one-second wait runs on a new thread so the main thread is not blocked, and the
            // retry then runs on that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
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

    public void toggleSpeaker() {
        // setAudioRoute reads the audioManager field, so it is refreshed before every route
        // change.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (earpieceMode) {
            setAudioRoute(false);
            speakIcon.setImageResource(R.drawable.ic_voice_on);
        } else {
            setAudioRoute(true);
            speakIcon.setImageResource(R.drawable.ic_voice_close);
        }
        earpieceMode = !earpieceMode;
    }

    @Override
    public void videoTalkStatusChanged(int status) {
    }

    @Override
    protected void initListeners() {
        authButton.setOnClickListener(this);
        closeSoundLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        zoomInIcon.setOnClickListener(this);
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public boolean isKeyguardLocked() {
        return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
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
        // Registered under the same name that releaseTalkResources removes.
        JsMediaManager.getInstance().addActivity("LocalLotTalkVideoActivity", this);
        setTransparentStatusBar();
        presenter = new JvideoPresenter(this);
        RomUtils.checkRecordAudio(this);
        bindViews();
        isTalking = isTalkActive();

        // A fromWindow value of yes means the screen was reopened from the floating window: the
        // talk counts as connected and no new request is made.
        String fromWindow = getIntent().getStringExtra("fromWindow");
        if (!isInPictureInPictureMode()) {
            setViewsVisible(true);
        }
        // dismissWindow is called on every start of this screen, whether or not it came from the
        // floating window.
        WindowUtil.getInstance().dismissWindow();

        if (!StringUtils.isEquals("yes", fromWindow)) {
            // The first request waits 1.5 s and is skipped if the activity was destroyed in the
            // meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        startTalk();
                    }
                }
            }, 1500);
        } else {
            talkConnected = true;
        }

        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("window_broad_cast");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, intentFilter);

        // A null entity leaves the auth button as laid out.
        loadLotEntity((LotEntity) JsMediaManager.getInstance().getBaseEntity());

        // With a headset, the default earpieceMode of true makes the toggle route audio off the
        // speaker; without one, earpieceMode is forced false so the toggle turns the speaker on.
        boolean isHeadSetConnected = isHeadsetConnected();
        if (isHeadSetConnected) {
            toggleSpeaker();
        } else {
            earpieceMode = false;
            toggleSpeaker();
        }

        UserInfo info = JsMediaManager.getInstance().getUserInfo();
        showUserInfo(info);
        scheduleStatusPoll();
    }

    private void showUserInfo(UserInfo info) {
        // The title replaces the default text only when non-empty, and a head portrait of -1 keeps
        // the default image.
        if (StringUtils.isNotEmpty(info.getTitle())) {
            userTypeText.setText(info.getTitle());
        }

        if (info.getHeadPortrait() != -1) {
            userIcon.setImageResource(info.getHeadPortrait());
        }
    }

    @Override
    public void onStateChanged(int changeStatusCode) {
        Log.d(TAG, "changeStatusCode === " + changeStatusCode);
        // Each listed code shows its own toast (talk failed, device busy, device not registered,
        // communication error, device offline, device does not exist) and ends the call; any other
        // code is only logged.
        if (changeStatusCode == 1001) {
            T.showShort(LocalLotTalkVideoActivity.this, "对讲失败");
            hangUpAndExit();
        } else if (changeStatusCode == 1002) {
            T.showShort(LocalLotTalkVideoActivity.this, "设备忙");
            hangUpAndExit();
        } else if (changeStatusCode == 1003) {
            T.showShort(LocalLotTalkVideoActivity.this, "设备未注册");
            hangUpAndExit();
        } else if (changeStatusCode == 1004) {
            T.showShort(LocalLotTalkVideoActivity.this, "通讯异常");
            hangUpAndExit();
        } else if (changeStatusCode == 1011) {
            T.showShort(LocalLotTalkVideoActivity.this, "设备离线");
            hangUpAndExit();
        } else if (changeStatusCode == 1012) {
            T.showShort(LocalLotTalkVideoActivity.this, "设备不存在");
            hangUpAndExit();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    private void loadLotEntity(LotEntity vistEntity) {
        if (vistEntity == null) {
            return;
        }
        updateAuthButton(vistEntity);
    }

    private void setViewsVisible(boolean visible) {
        // Fading in skips the auth button; updateAuthButton sets its visibility instead, so it
        // reappears only when the scenarios call for it.
        if (visible) {
            AnimateUtil.fadeIn(zoomInIcon);
            AnimateUtil.fadeIn(userTypeText);
            AnimateUtil.fadeIn(userPlaceText);
            AnimateUtil.fadeIn(userIcon);
            AnimateUtil.fadeIn(soundLayout);
            AnimateUtil.fadeIn(closeSoundLayout);
            AnimateUtil.fadeIn(voiceLayout);
            updateAuthButton((LotEntity) JsMediaManager.getInstance().getBaseEntity());
        } else {
            AnimateUtil.fadeOut(zoomInIcon);
            AnimateUtil.fadeOut(userTypeText);
            AnimateUtil.fadeOut(userPlaceText);
            AnimateUtil.fadeOut(userIcon);
            AnimateUtil.fadeOut(soundLayout);
            AnimateUtil.fadeOut(closeSoundLayout);
            AnimateUtil.fadeOut(voiceLayout);
            AnimateUtil.fadeOut(authButton);
        }
    }

    private void updateAuthButton(LotEntity vistEntity) {
        // Scenario codes are matched as substrings and 7 wins over 1 or 3. Example: "3,7" shows
        // the confirm-authorisation label and leaves remoteUnlockAllowed unchanged; "13" shows the
        // remote-open label and sets it; any other non-empty string hides the button.
        if (StringUtils.isNotEmpty(vistEntity.getScenarios())) {
            if (vistEntity.getScenarios().indexOf("7") >= 0) {
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("确认授权");
            } else if (vistEntity.getScenarios().indexOf("1") >= 0 || vistEntity.getScenarios().indexOf("3") >= 0) {
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("远程开门");
                remoteUnlockAllowed = true;
            } else {
                authButton.setVisibility(View.GONE);
            }
        } else {
            // An empty scenario string resets to the hidden confirm-authorisation state.
            remoteUnlockAllowed = false;
            authButton.setVisibility(View.GONE);
            authButton.setText("确认授权");
        }
    }

    private void showHangUpConfirm(String msg) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // talkEnded is set before teardown so releaseTalkResources does not also send
                // event 2; event 2003 is sent only while JsMediaManager still reports a call.
                JsMediaManager.getInstance().stopTalk(false);
                talkEnded = true;
                if (JsMediaManager.getInstance().isCall()) {
                    presenter.handlerEventStatus(LocalLotTalkVideoActivity.this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2003");
                }
                dialog.dismiss();
                hangUpAndExit();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * true unmutes the microphone, turns the speakerphone on, sets MODE_NORMAL and returns early.
     * false turns the speaker off, clears the forced route through reflection, then sets
     * MODE_IN_COMMUNICATION. The AudioSystem lookup runs only for false, so the speaker route
     * does not depend on it.
     */
    private void setAudioRoute(boolean on) {
        try {
            // Volume keys adjust the voice call stream while this activity is in front, on both
            // routes.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            if (on) {
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                return;
            }
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // Hidden API used to reset the forced audio route
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", new Class[]{Integer.TYPE, Integer.TYPE});
            // setForceUse is static, so the target passed to invoke is null.
            setForceUse.invoke(null, new Object[]{0, 0});
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
