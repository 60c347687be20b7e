/*
 * Runs an incoming call: onStartCommand opens the answer screen, and if the app is in the
 * background it logs in and starts a one-second timer. Each tick goes from the timer thread to
 * TalkHandler as message 100, which calls queryTalkStatus, and the presenter's reply is handled in
 * successAction. Polling ends through stopTimerTask when the reply reports talk status 5, when the
 * current entity is not a LotEntity, or in onDestroy. Call state (current entity, talking flag,
 * token, ring music) lives in the shared JsMediaManager instance, not in the service.
 */
package com.galsatix.media.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.activity.jc.JcAnswerActivity;
import com.galsatix.media.library.activity.jc.LocalJcAnswerActivity;
import com.galsatix.media.library.activity.lot.LocalLotAnswerActivity;
import com.galsatix.media.library.activity.lot.LotAnswerActivity;
import com.galsatix.media.library.domain.BaseEntity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.LocalLotEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.mvp.jvideo.JvideoPresenter;
import com.galsatix.media.library.mvp.jvideo.response.EquipStatusResponse;
import com.galsatix.media.library.mvp.jvideo.response.LoginResponse;
import com.galsatix.media.library.mvp.jvideo.response.ResponseBase;
import com.galsatix.media.library.presenter.BaseView;
import com.galsatix.media.library.presenter.JsHttpException;
import com.galsatix.media.library.utils.BaseTimerTask;
import com.galsatix.media.library.utils.ITimerListener;
import com.galsatix.media.library.utils.RomUtils;
import com.galsatix.media.library.utils.WeakHandler;

import java.util.Timer;

/**
 * Opens the answer screen for an incoming call. When the app is in the background, it also polls
 * the device's call status of a door (Lot) call every second until the call ends.
 */
public class TalkService extends Service implements BaseView{

    /**
     * Built with the service, so its Looper is the thread that constructs the service; ticks sent
     * here run queryTalkStatus on that thread instead of on the timer's own thread.
     */
    private TalkHandler handler = new TalkHandler(this);

    /**查询门口机状态的定时器*/
    private Timer timer;
    /**
     * Set only while polling; stopTimerTask drops it after cancelling the timer.
     */
    BaseTimerTask timerTask;
    /**
     * Built in onCreate, before onStartCommand can use it, with this service as the view the
     * presenter reports to.
     */
    JvideoPresenter presenter;

    /**
     * A second call does nothing, since both fields are already null after the first.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new JvideoPresenter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //在这里开启页面
        startAnswerActivity(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void successAction(int flag, ResponseBase responseBase) {
        // The flag tells which request answered, and so which response type the cast expects.
        switch (flag) {
            case JvideoPresenter.HTTP_QUERY_EQUIP_STATUS:
                    EquipStatusResponse result = (EquipStatusResponse) responseBase;
                    if (responseBase.isSuccess()) {
                        //取出第一个
                        EquipStatusResponse.VideoTalkStatus status = result.getDataItems().get(0);
                        // Only the first data item is read; at status 5 the ring stops and polling
                        // ends, while any other value leaves the timer running for the next tick.
                        int talkStatus = status.getTalkStatus();
                        if (talkStatus == 5) {
                            JsMediaManager.getInstance().doVoipMusic(VoipMusicType.stop);
                            stopTimerTask();
                        }
                    }
                break;
            case JvideoPresenter.HTTP_USER_LOGIN:
                    LoginResponse loginResponse = (LoginResponse) responseBase;
                if (loginResponse.isSuccess()) {
                    // The token from the login sent in startTimerTask is stored in JsMediaManager.
                    JsMediaManager.getInstance().setToken(loginResponse.getToken());
                }
                break;
        }
    }

    /**
     * Failures are ignored, so a failed status query simply waits for the next tick.
     */
    @Override
    public void failAction(int flag, JsHttpException e) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels any running timer so no more ticks are posted once the service is destroyed.
        stopTimerTask();
        super.onDestroy();
    }

    /**
     * 呼叫
     * @param intent
     */
    private void startAnswerActivity(Intent intent) {
        //防止多次触发
        if (JsMediaManager.getInstance().isTalking()) {
            // A second start while a call is on opens no new screen and changes no state.
            return;
        }

        // The state change and ring music start before any screen opens, for every entity type,
        // even one no screen matches.
        JsMediaManager.getInstance().videoChangeState(10001);
        JsMediaManager.getInstance().doVoipMusic(VoipMusicType.play);

        BaseEntity baseEntity = JsMediaManager.getInstance().getBaseEntity();
        Intent answerIntent = new Intent();
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        answerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The answer screen depends on the runtime type of the current entity (LocalLotEntity, a
        // LotEntity subclass, first). With no match, no screen opens.
        if (baseEntity instanceof LocalLotEntity) {
            answerIntent.setClass(TalkService.this, LocalLotAnswerActivity.class);
            startActivity(answerIntent);
        }else if (baseEntity instanceof LotEntity) {
            answerIntent.setClass(TalkService.this, LotAnswerActivity.class);
            startActivity(answerIntent);
        }else if (baseEntity instanceof JcEntity) {
            answerIntent.setClass(TalkService.this, JcAnswerActivity.class);
            startActivity(answerIntent);
        }else if (baseEntity instanceof LocalJcEntity) {
            answerIntent.setClass(TalkService.this, LocalJcAnswerActivity.class);
            startActivity(answerIntent);
        }

        // Only a call arriving while the app is in the background is marked as a background call
        // and polled; in the foreground nothing is polled here.
        Log.d("http", "*** isBackgroundNew ***");
        //在后台模式打开
        if (RomUtils.isBackgroundNew(TalkService.this)) {
            JsMediaManager.getInstance().setBackGroundCall(true);
            startTimerTask();
        }
    }

    /**
     * 查询呼叫状态
     */
    private void queryTalkStatus() {
        // Read again on every tick, so a change of the current entity is seen on the next poll.
        BaseEntity entity = JsMediaManager.getInstance().getBaseEntity();
        // The status query takes a LotEntity, so polling stops for any other entity type.
        if (!(entity instanceof LotEntity)) {
            stopTimerTask();
            return;
        }
        presenter.queryEquipStatus(TalkService.this, (LotEntity) entity);
    }

    /**
     * 启动定时器
     */
    private void startTimerTask() {
        Log.d("http", "*** startTimerTask ***");

        // The timer is scheduled right after the login call returns; with delay 0 the first tick
        // comes at once and then one every 1000 ms.
        presenter.userLogin(this, JsMediaManager.getInstance().getUserInfo());
        // A cancelled Timer cannot be reused, so each start makes a new one.
        timer = new Timer();
        timerTask = new BaseTimerTask(new ITimerListener() {
            @Override
            public void onTimer() {
                //回调
                Message message = new Message();
                // 100 is the only code TalkHandler acts on; the timer thread just posts it and
                // does no request itself.
                message.what = 100;
                handler.sendMessage(message);
            }
        });

        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 呼叫的handler
     */
    class TalkHandler extends WeakHandler<TalkService> {
        public TalkHandler(TalkService owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The service is reached through getOwner's weak reference; other message codes are
            // ignored.
            if (msg.what == 100) {
                getOwner().queryTalkStatus();
            }
        }
    }
}
