/*
 * Runs the incoming-call screen. initViews registers the screen with JsMediaManager in the PREPARE
 * state, routes audio to the speaker, prepares the ringtone through ViewLogicManage, logs in to
 * the talk service, fills in the caller title and picture, and starts ringing a second later. The
 * answer button opens JcTalkVideoActivity only if that login succeeded; refusing, the back key or
 * a failed login end the screen instead. onDestroy then reports FINISH to the manager unless the
 * call was answered, unregisters the screen and stops the ringtone, with loginOk, answered and
 * hangUp carrying state between these callbacks.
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
import com.galsatix.media.library.domain.JcEntity;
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

public class JcAnswerActivity extends BaseActivity implements View.OnClickListener, BaseView {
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
     * Set by loginVideoService and read when the answer button is tapped; it stays false unless
     * the login returns 0 or 1.
     */
    private boolean loginOk = false;
    private boolean hangUp = false;
    /**
     * Set just before leaving for the talk screen, so onDestroy can tell an answered call from one
     * that ended on this screen.
     */
    private boolean answered = false;
    private boolean ready = true;
    /**
     * Starting value of the countdown that handleMessage checks; it acts only once this is zero or
     * below.
     */
    private int countdown = 60;
    /**
     * For message 1, with the countdown spent and a timer thread present, it interrupts and drops
     * the thread, stops the ringtone and closes the screen. Clearing timerThread makes a repeated
     * message do nothing.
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
        // Results 0 and 1 both count as success. Any other value, for example -1, sets loginOk to
        // false and stops the ringtone and finishes 2000 ms later, leaving the message on screen
        // for that time.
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
        // Only stops the ringtone; every caller calls finish itself when the screen should close.
        handleMusic(VoipMusicType.close);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The answer and refuse layouts share this listener, so the view id picks the action; any
        // other id only reaches the tracking call.
        int i = v.getId();
        if (i == R.id.lnAnswer) {
            // This is set only after a successful login, so a failed-login tap still gets the FINISH
            // report in onDestroy.
            if (loginOk){
                answered = true;
                // The talk screen is started before this one finishes, so the call carries on
                // there.
                startActivity(new Intent().setClass(this, JcTalkVideoActivity.class));
                finish();
            } else {
                T.showShort(this, "登录对讲失败");
            }
        } else if (i == R.id.lnRefuse) {
            // Marks a refusal before finishing; onDestroy then reports FINISH because answered is
            // still false.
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
        // Uses the same key that addActivity used in initViews.
        JsMediaManager.getInstance().removeActivity("JcAnswerActivity", false);
        // Runs even if a button or the back key already stopped the ringtone, so each exit ends
        // with the ringtone closed.
        stopCallMusicAndFinish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the ringtone on the back press itself, before the default back handling in super;
        // onDestroy later reports FINISH.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopCallMusicAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    public void initAudio() {
        // The audio manager must be assigned here, before setAudioRoute, which uses it in both
        // branches.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // True selects the speaker branch: microphone unmuted, speakerphone on, normal mode.
        setAudioRoute(true);
    }


    @Override
    protected void initListeners() {
        // Both layouts are assigned in initViews, so this needs initViews to have run first.
        answerLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Registers this screen in the PREPARE state under the key that onDestroy removes.
        JsMediaManager.getInstance().addActivity("JcAnswerActivity", this, VideoHook.PREPARE);
        setTransparentStatusBar();
        initAudio();
        presenter = new JvideoPresenter(this);
        // viewLogic has to exist before handleMusic, which calls it for each music type, including
        // the init below.
        viewLogic = new ViewLogicManage();
        // 初始化响铃
        handleMusic(VoipMusicType.init);

        // The views are looked up before showUserInfo, which writes to promptText and headIcon.
        promptText = (TextView) findViewById(R.id.tv_call_prompty);
        answerRefuseLayout = (LinearLayout) findViewById(R.id.reAnswerAndRefuse);
        answerLayout = (LinearLayout) findViewById(R.id.lnAnswer);
        refuseLayout = (LinearLayout) findViewById(R.id.lnRefuse);
        headIcon = (ImageView) findViewById(R.id.imgHeadIcon);


        // 获取业务实体
        loginVideoService();
        // Expects the manager's current entity to be a JcEntity, as the cast requires;
        // handleEntity has an empty body.
        JcEntity entity = (JcEntity) JsMediaManager.getInstance().getBaseEntity();
        handleEntity(entity);
        showUserInfo(JsMediaManager.getInstance().getUserInfo());

        // Ringing starts 1000 ms after setup on the main looper, after init has prepared the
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
        // An empty title keeps the layout's own prompt text.
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            promptText.setText(userInfo.getTitle());
        }
        // A value of -1 leaves the layout's default image; any other value is used as a drawable
        // resource id.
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

    private void handleEntity(JcEntity entity) {
    }

    /**
     * The volume keys control the voice-call stream in both branches; true takes the speaker
     * branch, false the earpiece branch.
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
                // Looked up by reflection because AudioSystem is not part of the public SDK.
                Class classAudioSystem = Class.forName("android.media.AudioSystem");
                Method methodSetForceUse = classAudioSystem.getMethod("setForceUse", int.class, int.class);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // setForceUse的参数（FOR_COMMUNICATION=0， FORCE_NONE=0）
                methodSetForceUse.invoke(null, 0, 0);
                // Communication mode is set last, after forced routing has been cleared in normal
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
        // Maps each music type to a ViewLogicManage call; any other type falls to the default and
        // does nothing.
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
