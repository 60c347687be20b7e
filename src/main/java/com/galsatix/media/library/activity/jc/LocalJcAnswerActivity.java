/*
 * Runs the incoming-call screen for the local variant. initViews registers the screen with
 * JsMediaManager in the PREPARE state, routes audio to the speaker, prepares the ringtone through
 * ViewLogicManage, logs in to the talk service, shows the caller title and picture, and starts
 * ringing one second later. Answering opens LocalJcTalkVideoActivity only after a successful
 * login; refusing, the back key or a failed login close the screen. onDestroy reports FINISH
 * unless the call was answered, unregisters the screen and stops the ringtone, with the flags
 * loginOk, answered and hangUp carrying state between these callbacks.
 */
package com.galsatix.media.library.activity.jc;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.R;
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.domain.VideoHook;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.mvp.jvideo.JvideoPresenter;
import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.utils.StringUtils;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.ViewLogicManage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

public class LocalJcAnswerActivity extends BaseActivity implements View.OnClickListener, BaseView {
    AudioManager audioManager;
    private TextView promptText;
    private LinearLayout answerRefuseLayout;
    private LinearLayout answerLayout;
    private LinearLayout refuseLayout;
    private JvideoPresenter presenter;
    private ViewLogicManage viewLogic;
    private ImageView headIcon;
    private Thread timerThread;

    /**
     * Written by loginVideoService and read on the answer tap; it is false until a login returns 0
     * or 1.
     */
    private boolean loginOk = false;
    private boolean hangUp = false;
    /**
     * Set right before switching to the talk screen, so onDestroy skips the FINISH report for an
     * answered call.
     */
    private boolean answered = false;
    private boolean ready = true;
    /**
     * Starting value of the countdown checked by handleMessage, which acts only once it reaches
     * zero or below.
     */
    private int countdown = 60;
    /**
     * For message 1, once the countdown is at or below zero and a timer thread is present, it
     * interrupts and clears the thread, stops the ringtone and finishes. Clearing the field turns
     * a repeated message into a no-op.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdown <= 0) {
                    if (timerThread != null) {
                        timerThread.interrupt();
                        timerThread = null;
                        stopCallMusicAndFinish();
                        finish();
                    }
                }
            }
        }
    };

    /**
     * 登录服务
     */
    private void loginVideoService() {
        // 0 and 1 are both treated as success. Any other result, such as -1, clears loginOk and
        // schedules stopping the ringtone and finishing 2000 ms later, so the message stays
        // visible that long.
        int result = JsMediaManager.getInstance().loginTalkVideo(false);
        if (result == 0 || result == 1) {
            loginOk = true;
        } else {
            loginOk = false;
            T.showShort(this, "登录服务失败");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCallMusicAndFinish();
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * 关闭响铃
     */
    private void stopCallMusicAndFinish() {
        // Only closes the ringtone; callers that want the screen gone call finish separately.
        handleMusic(VoipMusicType.close);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Answer and refuse share this listener and are told apart by view id; other ids fall
        // through to the tracking call.
        int i = v.getId();
        if (i == R.id.lnAnswer) {
            // This is set only after a successful login, so a failed-login tap still gets the FINISH
            // report in onDestroy.
            if (loginOk){
                answered = true;
                // The local talk screen is started first, then this screen finishes, so the call
                // continues there.
                startActivity(new Intent().setClass(this, LocalJcTalkVideoActivity.class));
                finish();
            } else {
                T.showShort(this, "登录对讲失败");
            }
        } else if (i == R.id.lnRefuse) {
            // Records the refusal before finishing; onDestroy reports FINISH since answered stays
            // false.
            hangUp = true;
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("http", "onDestroy ------ >>> isHangUp = " + hangUp);
        // 未接听时结束
        if (!answered) {
            if (!hangUp) {
                hangUp = false;
            }
            JsMediaManager.getInstance().videoChangeState(VideoHook.FINISH);
        }
        // The key matches the one passed to addActivity in initViews.
        JsMediaManager.getInstance().removeActivity("LocalJcAnswerActivity", false);
        // Called on every exit, even when a button or the back key already stopped the ringtone.
        stopCallMusicAndFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The ringtone stops on the back key press, ahead of the default back handling in
            // super; onDestroy then reports FINISH.
            stopCallMusicAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    public void initAudio() {
        // Must be set before setAudioRoute, which uses the manager in both branches.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // True picks the speaker branch: microphone unmuted, speakerphone on, normal mode.
        setAudioRoute(true);
    }


    @Override
    protected void initListeners() {
        // Both layouts are assigned in initViews, which therefore has to run first.
        answerLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Registers this screen in the PREPARE state under the same key that onDestroy removes.
        JsMediaManager.getInstance().addActivity("LocalJcAnswerActivity", this, VideoHook.PREPARE);
        setTransparentStatusBar();
        initAudio();
        presenter = new JvideoPresenter(this);
        // Created before the first handleMusic call, since handleMusic calls viewLogic for every
        // type.
        viewLogic = new ViewLogicManage();
        // 初始化响铃
        handleMusic(VoipMusicType.init);

        // Looked up before showUserInfo, which writes into promptText and headIcon.
        promptText = (TextView) findViewById(R.id.tv_call_prompty);
        answerRefuseLayout = (LinearLayout) findViewById(R.id.reAnswerAndRefuse);
        answerLayout = (LinearLayout) findViewById(R.id.lnAnswer);
        refuseLayout = (LinearLayout) findViewById(R.id.lnRefuse);
        headIcon = (ImageView) findViewById(R.id.imgHeadIcon);


        // 获取业务实体
        loginVideoService();
        // The cast requires the manager's current entity to be a LocalJcEntity; handleEntity has
        // an empty body.
        LocalJcEntity entity = (LocalJcEntity) JsMediaManager.getInstance().getBaseEntity();
        handleEntity(entity);
        showUserInfo(JsMediaManager.getInstance().getUserInfo());

        // Ringing starts 1000 ms after setup on the main looper, once init has prepared the
        // ringtone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 执行响铃
                handleMusic(VoipMusicType.play);
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer;
    }


    private void showUserInfo(UserInfo userInfo) {
        // An empty title leaves the layout's prompt text in place.
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            promptText.setText(userInfo.getTitle());
        }
        // -1 keeps the layout's default image; any other value is set as a drawable resource id.
        if (userInfo.getHeadPortrait() != -1) {
            headIcon.setImageResource(userInfo.getHeadPortrait());
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void successAction(int flag, ResponseBase base) {

    }

    @Override
    public void failAction(int flag, JsHttpException exception) {

    }

    private void handleEntity(LocalJcEntity entity) {
    }

    /**
     * Both branches hand the volume keys to the voice-call stream; true takes the speaker branch,
     * false the earpiece branch.
     */
    private void setAudioRoute(boolean bluetooth) {
        try {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // A missing AudioSystem class or setForceUse method throws only in the earpiece
            // branch. The catch then skips the remaining mode changes there.
            if (bluetooth) {
                audioManager.setMicrophoneMute(false);// 打开麦克风
                audioManager.setSpeakerphoneOn(true);  // 使用扬声器
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                // Found by reflection, as AudioSystem is not part of the public SDK.
                Class classAudioSystem = Class.forName("android.media.AudioSystem");
                Method methodSetForceUse = classAudioSystem.getMethod("setForceUse", int.class, int.class);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // setForceUse的参数（FOR_COMMUNICATION=0， FORCE_NONE=0）
                methodSetForceUse.invoke(null, 0, 0);
                // Communication mode comes last, after forced routing has been cleared in normal
                // mode.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 声音处理
     */
    private void handleMusic(VoipMusicType type) {
        // Each music type maps to one ViewLogicManage call; unlisted types hit the default and do
        // nothing.
        switch (type) {
            case init:
                viewLogic.initVoipCallMusic(this);
                break;
            case play:
                viewLogic.playVoipCallMusic();
                break;
            case close:
                viewLogic.closeVoipCallMusic();
                break;
            default:
                break;
        }
    }

}
