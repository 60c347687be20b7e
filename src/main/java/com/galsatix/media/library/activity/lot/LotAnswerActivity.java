/*
 * Shows the incoming call screen with answer and refuse buttons and moves to LotTalkVideoActivity
 * when polling reports the device ready to talk. Setup in initViews picks the speaker route, logs
 * in to the talk service and starts a StatusPollHandler loop that queries device status every 2
 * seconds; initData starts the user login when isCall() is true. An answer click sets
 * answerPending, and successAction then opens the talk screen or closes on the next status reply.
 * Both exit() and onDestroy() end in release(), which stops ringing and polling and may report a
 * hang-up.
 */
package com.galsatix.media.library.activity.lot;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.R;
import com.galsatix.media.library.common.BaseActivity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.domain.VideoHook;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.mvp.jvideo.JvideoPresenter;
import com.galsatix.media.library.mvp.jvideo.response.EquipStatusResponse;
import com.galsatix.media.library.mvp.jvideo.response.LoginResponse;
import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.utils.StringUtils;
import com.galsatix.media.library.utils.T;
import com.galsatix.media.library.utils.WeakHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

/**
 * 接听视频页面
 *
 */
public class LotAnswerActivity extends BaseActivity implements View.OnClickListener, BaseView {


    private ImageView headIcon;
    private TextView personTypeName;
    private TextView callPromptText;
    private LinearLayout answerAndRefuseLayout;
    private LinearLayout answerLayout;
    private LinearLayout refuseLayout;

    private JvideoPresenter presenter;

    private boolean loggedIn = false; //反寻视频是否已登录成功
    private boolean videoStarted = false; //是否已发起视频会话

    private boolean refused = false;   //是否在提示页面选择拒绝视频
    private boolean userLoggedIn = false; //是否用户已登录
    private boolean answerPending = false; //是否已点击接听，等待处理

    private boolean answerFlag = true ;

    AudioManager audioManager;
    private Thread timeoutThread;
    private int countdownSeconds = 60; //倒计时（秒）

    private void stopVoipMusic() {
        JsMediaManager.getInstance().doVoipMusic(VoipMusicType.stop);
    }

    private void exit() {
        release();
        finish();
    }

    /**
     * May run twice, once from exit() and again from onDestroy(), so each step tolerates a repeat.
     */
    private void release() {
        stopVoipMusic();
        // Removing the message and nulling the handler stops the loop, since schedulePoll does
        // nothing once pollHandler is null.
        if (pollHandler != null) {
            pollHandler.removeMessages(MSG_POLL_STATUS);
            pollHandler = null;
        }
        // Reports "2003" only for a call that was neither started nor refused while isCall()
        // holds.
        if (!videoStarted && !refused && JsMediaManager.getInstance().isCall()) {
            // 未接通且未拒绝时发送挂断事件
            presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2003");
            // Marks the event as sent so the second pass of release() skips it.
            refused = true;
        }
        // Same key that initViews registered with addActivity.
        JsMediaManager.getInstance().removeActivity(LotAnswerActivity.class.getSimpleName(), false);
    }

    private void queryEquipStatus() {
        presenter.queryEquipStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity());
    }

    private static final int MSG_POLL_STATUS = 100;
    private static final int POLL_STATUS_INTERVAL = 2 * 1000; //轮询硬件事件状态的间隔
    //用于处理轮询反寻事件状态
    private StatusPollHandler pollHandler = new StatusPollHandler(this);

    /**
     * Any queued poll is dropped before the new one, so at most one query is ever pending; the new
     * one fires 2000 ms from now.
     */
    private void schedulePoll() {
        if (pollHandler != null) {
            pollHandler.removeMessages(MSG_POLL_STATUS);
            Message msg = new Message();
            msg.what = MSG_POLL_STATUS;
            pollHandler.sendMessageDelayed(msg, POLL_STATUS_INTERVAL);
        }
    }

    @Override
    public void failAction(int requestCode, JsHttpException e) {
        // A failed status query ends the screen regardless of answerPending. A failed login ends
        // it only after answer was pressed; earlier failures leave userLoggedIn false so the
        // answer click logs in again.
        switch (requestCode) {
            case JvideoPresenter.HTTP_QUERY_EQUIP_STATUS://反寻设备状态查询
                T.showShort(this, "对方已挂断");
                exit();
                break;
            case JvideoPresenter.HTTP_USER_LOGIN: //用户登录
                userLoggedIn = false;
                if (answerPending) {
                    T.showShort(this, "获取用户信息失败");
                    exit();
                }
                break;
            default:
                break;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click alone does not connect: it silences the ring, sets answerPending and retries
        // the user login when it has not succeeded. Connection waits for a poll reply of 3 or 4.
        if (id == R.id.lnAnswer) {
            stopVoipMusic();
            answerPending = true;
            if (!userLoggedIn && JsMediaManager.getInstance().isCall()) {
                presenter.userLogin(this, JsMediaManager.getInstance().getUserInfo());
            }
        } else if (id == R.id.lnRefuse) {
            // Set before exit() so that release() does not report the same event a second time.
            refused = true;
            if (JsMediaManager.getInstance().isCall()) {
                presenter.handlerEventStatus(this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "2003");
            }
            exit();
        }
        // Logs the click for analytics once either button is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen without exit() still stops the ring, cancels polling and
        // unregisters it.
        release();
    }

    /**
     * 重写 onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only stops the ring here; super handles the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopVoipMusic();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void successAction(int requestCode, ResponseBase response) {
        switch (requestCode) {
            case JvideoPresenter.HTTP_QUERY_EQUIP_STATUS://反寻设备状态查询
                // The first item's status decides everything. Status 5 ends the screen whether or
                // not answer was pressed.
                EquipStatusResponse res = (EquipStatusResponse) response;
                // 5：对方已挂断；3/4：可接听；0：设备已取消呼叫；1：事件已超时
                if (response.isSuccess() && res.getDataItems().get(0).getTalkStatus() == 5) {
                    T.showShort(this, "对方已挂断");
                    exit();
                } else {
                    // Without a pending answer, statuses 3, 4, 0 and 1 are ignored and polling
                    // continues; after the click, 3 or 4 opens the talk screen, 0 and 1 end it
                    // with a message.
                    if (answerPending) {
                        if (response.isSuccess() && (res.getDataItems().get(0).getTalkStatus() == 3 || res.getDataItems().get(0).getTalkStatus() == 4)) {
                            // Set first so release() treats the call as started and sends no
                            // hang-up.
                            videoStarted = true;
                            startActivity(new Intent().setClass(LotAnswerActivity.this, LotTalkVideoActivity.class));
                            // Reports status "1" after the talk screen is launched and before this
                            // screen closes.
                            presenter.handlerEventStatus(LotAnswerActivity.this, (LotEntity) JsMediaManager.getInstance().getBaseEntity(), "1");
                            exit();
                        } else if (response.isSuccess() && res.getDataItems().get(0).getTalkStatus() == 0) {
                            T.showShort(this, "设备已取消呼叫，接听失败");
                            exit();
                        } else if (response.isSuccess() && res.getDataItems().get(0).getTalkStatus() == 1) {
                            T.showShort(this, "事件已超时，接听失败");
                            exit();
                        }
                    }
                }
                break;
            case JvideoPresenter.HTTP_USER_LOGIN: //用户登录
                LoginResponse loginResponse = (LoginResponse) response;
                // On success the token goes to JsMediaManager. On failure with answer pending the
                // screen closes, shows the server message and clears answerPending; without a
                // pending answer only userLoggedIn is cleared.
                if (loginResponse.isSuccess()) {
                    userLoggedIn = true;
                    JsMediaManager.getInstance().setToken(loginResponse.getToken());
                } else {
                    userLoggedIn = false;
                }
                if (answerPending && !loginResponse.isSuccess()) {
                    exit();
                    T.showShort(this, loginResponse.getMessage());
                    answerPending = false;
                }
                break;
            default:
                break;
        }

    }

    private void login() {
        int result = JsMediaManager.getInstance().loginTalkVideo(false);
        if (result == 0 || result == 1) {
            loggedIn = true;
        } else {
            loggedIn = false;
            T.showShort(this, "登录服务失败");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LotAnswerActivity.this.exit();
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void initViews() {
        // release() removes this same key. The presenter exists before login() and schedulePoll(),
        // as a delayed exit() and each poll call it; the first status query runs 2000 ms after
        // setup.
        JsMediaManager.getInstance().addActivity(LotAnswerActivity.class.getSimpleName(), this, VideoHook.PREPARE);
        setTransparentStatusBar();
        initAudio(); //初始化音频管理
        presenter = new JvideoPresenter(this);
        headIcon = (ImageView) findViewById(R.id.imgHeadIcon);
        personTypeName = (TextView) findViewById(R.id.tvPersonTypeName);
        callPromptText = (TextView) findViewById(R.id.tv_call_prompty);
        answerAndRefuseLayout = (LinearLayout) findViewById(R.id.reAnswerAndRefuse);
        answerLayout = (LinearLayout) findViewById(R.id.lnAnswer);
        refuseLayout = (LinearLayout) findViewById(R.id.lnRefuse);
        // 登录
        login();
        bindLotEntity((LotEntity) JsMediaManager.getInstance().getBaseEntity());
        // userInfo is dereferenced directly, so getUserInfo() must not return null here.
        showUserInfo(JsMediaManager.getInstance().getUserInfo());
        // 开始轮询事件状态
        schedulePoll();
    }

    @Override
    protected void initData() {
        // Logs the user in early; when it has succeeded by the answer click, onClick skips a
        // second request.
        if (JsMediaManager.getInstance().isCall()) {
            presenter.userLogin(this, JsMediaManager.getInstance().getUserInfo());
        }


    }

    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only on what == 1 once countdownSeconds, starting at 60, is at or below zero
            // and a timeout thread is held: the thread is interrupted and cleared, the ring
            // stopped, and the screen exited.
            if (msg.what == 1 && countdownSeconds <= 0) {
                if (timeoutThread != null) {
                    timeoutThread.interrupt();
                    ;
                    timeoutThread = null;
                    stopVoipMusic();
                    exit();
                }
            }
        }
    };

    /**
     * audioManager must be assigned before setAudioRoute reads it.
     */
    public void initAudio() {
        //获取系统的音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //设置默认音频为扬声器
        setAudioRoute(true);
    }

    @Override
    protected void initListeners() {
        answerLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    private void bindLotEntity(LotEntity lotEntity) {

    }

    private void showUserInfo(UserInfo userInfo) {
        if (StringUtils.isNotEmpty(userInfo.getTitle())) {
            personTypeName.setText(userInfo.getTitle());
        }
        // A portrait of -1 leaves the layout's image, and an empty title leaves its text.
        if (userInfo.getHeadPortrait() != -1) {
            headIcon.setImageResource(userInfo.getHeadPortrait());
        }
    }

    //音频是听筒模式还是扬声器模式切换 isSpeakPhoneOn = true 扬声器， false 听筒；
    private void setAudioRoute(boolean isSpeakPhoneOn) {

        try {
            // The AudioSystem lookup runs only for the earpiece branch, so the speaker settings
            // do not depend on it. Every exception is printed and swallowed.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // Speaker route: microphone unmuted, speakerphone on, MODE_NORMAL.
            if (isSpeakPhoneOn) {
                audioManager.setMicrophoneMute(false);//静音关闭
                audioManager.setSpeakerphoneOn(true);  //打开扬声器
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                //通过反射调用系统隐藏接口 AudioSystem.setForceUse
                Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
                // Earpiece route: the hidden static method is invoked with a null receiver;
                // MODE_IN_COMMUNICATION follows only if it returns, so a reflection failure keeps
                // MODE_NORMAL.
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 0, 0);


                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮询状态
     * 弱引用构造，防止内存泄露
     */
    class StatusPollHandler extends WeakHandler<LotAnswerActivity> {

        public StatusPollHandler(LotAnswerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One status query per message, then the next is armed 2000 ms ahead; the loop
                // ends when release() removes the message and nulls the handler.
                case MSG_POLL_STATUS:
                    getOwner().queryEquipStatus();
                    getOwner().schedulePoll();
                    break;
                default:
                    break;
            }
        }
    }


}
