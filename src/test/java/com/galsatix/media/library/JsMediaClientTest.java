/*
 * Runs the client's entry points under Robolectric against the VideoServer that
 * CallTestSupport.setUp restarts before each test, with JsMediaManager reset and
 * JsMediaClient.init already called. The tests cover a toast shown from a worker thread, ringtone
 * playback and signalling status forwarding after init, and the default answer screen. They also
 * cover calls that arrive while the app is in the background. For those, putAppInBackground first
 * reports the app's own process as cached, so the manager flags the call as a background call and
 * routes it through TalkService. A later return to the foreground makes it announce the call
 * again.
 */
package com.galsatix.media.library;

import static com.galsatix.media.library.CallTestSupport.ringtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.galsatix.media.library.activity.jc.JcAnswerActivity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.VideoHook;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.listener.VideoStateListener;
import com.galsatix.media.library.options.VideoOptions;
import com.galsatix.media.library.service.TalkService;
import com.galsatix.media.library.utils.T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class JsMediaClientTest {
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = CallTestSupport.setUp();
    }

    @Test
    public void toastFromAThreadWithoutALooperShowsAndLetsTheThreadGoOn() throws Exception {
        // A bare Thread has no Looper. Joining with a timeout checks that the toast call lets the
        // worker finish instead of holding it. Idling the main looper then lets the posted toast
        // appear with the given text.
        Thread worker = new Thread(() -> T.showShort(CallTestSupport.app, "请求对讲失败"));
        worker.start();
        worker.join(3000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请求对讲失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initLoadsRingtoneAndNativeSdkAndWatchesStatus() throws Exception {
        JsMediaManager manager = JsMediaManager.getInstance();
        manager.doVoipMusic(VoipMusicType.play);
        // The ringtone pool is read by reflection through ringtone(). It must already hold the
        // call music that init loaded, so a play request finds the resource.
        assertTrue(shadowOf(ringtone()).wasResourcePlayed(R.raw.voip_call_music));

        final List<Integer> codes = new ArrayList<>();
        manager.videoStateListener = new VideoStateListener() {
            @Override
            public void statusCode(int status) {
                codes.add(status);
            }

            @Override
            public void videoLifeHook(VideoHook videoHook) {
            }
        };
        // A login result of 0 goes with a signalling login string that begins with A1. The
        // reported 1011 arrives on another thread, so waitFor keeps idling the main looper until
        // the listener has recorded it.
        assertEquals(0, manager.loginTalkVideo(false));
        assertTrue(server.signal.login().startsWith("A1"));
        server.signal.report(1011);
        CallTestSupport.waitFor("status 1011", () -> codes.contains(1011));
    }

    @Test
    public void showCallViewWithDefaultsOpensAnAnswerScreenThatFinishCallViewCloses() throws Exception {
        // Without options, showCallView still opens JcAnswerActivity. An open answer screen is not
        // yet a talk, and finishCallView must finish that screen.
        JsMediaClient.showCallView(CallTestSupport.topActivity());
        JcAnswerActivity answer = CallTestSupport.openStartedActivity(JcAnswerActivity.class).get();
        assertFalse(JsMediaClient.isTalking());
        JsMediaClient.finishCallView();
        assertTrue(answer.isFinishing());
    }

    @Test
    public void backgroundCallIsPolledUntilTheOtherSideHangsUpAndReannouncedOnReturn() throws Exception {
        putAppInBackground();
        server.addCall(CallTestSupport.EVENT, CallTestSupport.PERSON);
        VideoOptions options = new VideoOptions.Builder().setSpreakId(CallTestSupport.DEVICE)
                .setLotEntity(CallTestSupport.lot(new LotEntity(), "1")).setUserInfo(CallTestSupport.user("secret")).build();

        JsMediaClient.showTalkView(CallTestSupport.topActivity(), options);
        CallTestSupport.runStartedService(TalkService.class);
        assertTrue(CallTestSupport.ringing());
        assertTrue(JsMediaManager.getInstance().isBackGroundCall());
        // The token comes from an HTTP login on another thread. Setting talk status 5 only after
        // it exists lets the status poll see the change and stop the ringtone.
        CallTestSupport.waitFor("login", () -> JsMediaManager.getInstance().getToken() != null);
        server.setTalkStatus(CallTestSupport.EVENT, 5);
        CallTestSupport.waitFor("ringtone stopped", () -> !CallTestSupport.ringing());

        // Earlier activity starts are cleared first. A freshly set-up activity then counts as
        // returning to the app, which must start TalkService again and clear the background flag.
        shadowOf(CallTestSupport.app).clearNextStartedActivities();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(TalkService.class.getName(), shadowOf(CallTestSupport.app).getNextStartedService().getComponent().getClassName());
        assertFalse(JsMediaManager.getInstance().isBackGroundCall());
    }

    @Test
    public void backgroundJcCallKeepsRingingPastTheFirstStatusPollTick() throws Exception {
        putAppInBackground();
        VideoOptions options = new VideoOptions.Builder().setSpreakId(CallTestSupport.DEVICE)
                .setJcEntity(new JcEntity()).setUserInfo(CallTestSupport.user("secret")).build();

        JsMediaClient.showTalkView(CallTestSupport.topActivity(), options);
        CallTestSupport.runStartedService(TalkService.class);
        assertTrue(JsMediaManager.getInstance().isBackGroundCall());
        // the status poll ticks at once and then every second
        Thread.sleep(1100);
        // Sleeping 1.1 s lets the poll tick at 0 s and at 1 s. No server call was added for this
        // Jc call, yet it must keep ringing and must still have started the answer screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallTestSupport.ringing());
        assertEquals(JcAnswerActivity.class.getName(), shadowOf(CallTestSupport.app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The process list holds only this app, at IMPORTANCE_CACHED, so any check of the app's
     * importance finds it in the background.
     */
    private static void putAppInBackground() {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                CallTestSupport.app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) CallTestSupport.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(background));
    }
}
