/*
 * Runs Lot and LocalLot calls tied to a server call event under Robolectric, from ringing through
 * answering and talking to door or authorisation actions and hang-up. setUp registers call event
 * EVENT for PERSON. The ring, call and answer helpers build the options, run TalkService by hand
 * and walk the answer screen to a talk screen connected to DEVICE. The server then exposes event
 * states, talk status, opened doors and the audio the door heard, and the tests compare these
 * after waitFor idles the main looper. Some tests install shadow audio sources and listeners, to
 * check that microphone bytes reach the door unchanged and that door audio is played back as
 * received.
 */
package com.galsatix.media.library.activity.lot;

import static com.galsatix.media.library.CallTestSupport.DEVICE;
import static com.galsatix.media.library.CallTestSupport.EVENT;
import static com.galsatix.media.library.CallTestSupport.PERSON;
import static com.galsatix.media.library.CallTestSupport.openStartedActivity;
import static com.galsatix.media.library.CallTestSupport.ringing;
import static com.galsatix.media.library.CallTestSupport.ringtone;
import static com.galsatix.media.library.CallTestSupport.runStartedService;
import static com.galsatix.media.library.CallTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galsatix.media.library.CallTestSupport;
import com.galsatix.media.library.JsMediaClient;
import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.R;
import com.galsatix.media.library.domain.LocalLotEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.options.VideoOptions;
import com.galsatix.media.library.service.TalkService;
import com.galsatix.media.library.service.WindowShowService;
import com.galsatix.media.library.utils.WindowUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import stub.videoserver.VideoServer;

/**
 * An incoming Lot call as the launcher raises it for a type-99 push (GalsaTixUtil.doOpenGalsaTixSDK).
 */
@RunWith(RobolectricTestRunner.class)
public class LotCallTest {
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = CallTestSupport.setUp();
        server.addCall(EVENT, PERSON);
    }

    /**
     * Rings over the usual signalling port, 10989.
     */
    private ActivityController<LotAnswerActivity> ring(String scenarios, String psw) throws Exception {
        return ring(scenarios, psw, 10989);
    }

    /**
     * signalPort lets a test send the signalling login to a port where it fails.
     */
    private ActivityController<LotAnswerActivity> ring(String scenarios, String psw, int signalPort) throws Exception {
        call(new LotEntity(), scenarios, psw, signalPort);
        return openStartedActivity(LotAnswerActivity.class);
    }

    /**
     * Besides the signalling data, the options carry the call flag and a base URL for HTTP
     * requests. The scenarios string picks the talk screen's action button: "1" and "3" show the
     * door-opening label, and "7" shows the authorisation label.
     */
    private void call(LotEntity entity, String scenarios, String psw, int signalPort) {
        VideoOptions options = new VideoOptions.Builder()
                .setIp("203.0.113.10")
                .setPort(signalPort)
                .setSpreakId(DEVICE)
                .setLotEntity(CallTestSupport.lot(entity, scenarios))
                .setUserInfo(CallTestSupport.user(psw))
                .setIsCall(true)
                .setBaseUrl("http://media.example:18280")
                .build();
        JsMediaClient.showTalkView(CallTestSupport.topActivity(), options);
        runStartedService(TalkService.class);
    }

    /**
     * The helper waits for the user token before tapping answer, and the ringtone must stop at
     * once. Two seconds of looper time run the delayed steps. The server must then hold exactly
     * state "1" for the event before the talk screen is opened. The screen's 1.5 s delayed start
     * is then run until the door is reached.
     */
    private ActivityController<LotTalkVideoActivity> answer(ActivityController<LotAnswerActivity> answer) throws Exception {
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        answer.get().findViewById(R.id.lnAnswer).performClick();
        assertFalse(ringing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("talk screen", () -> answer.get().isFinishing());
        waitFor("answered event", () -> server.eventStates(EVENT).equals(Collections.singletonList("1")));
        ActivityController<LotTalkVideoActivity> talk = openStartedActivity(LotTalkVideoActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("talk with the door", () -> DEVICE.equals(server.signal.talkingTo()));
        return talk;
    }

    @Test
    public void answerTalkMuteOpenDoorAndHangUp() throws Exception {
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        // Ringing must already be on with the call music, and the signalling login must have
        // reached the server before anyone answers.
        assertTrue(ringing());
        assertTrue(shadowOf(ringtone()).wasResourcePlayed(R.raw.voip_call_music));
        assertTrue(server.signal.login().startsWith("A1"));

        LotTalkVideoActivity talk = answer(answerScreen).get();
        assertTrue(JsMediaClient.isTalking());
        // A connected, answered talk leaves the event's talk status at 4.
        assertEquals(4, server.talkStatus(EVENT));

        talk.findViewById(R.id.lnSound).performClick();
        waitFor("mute", () -> server.signal.isMuted());

        // The button is disabled while the open request runs. Its re-enabling marks the reply,
        // after which the server has the door marked open for this event.
        Button door = talk.findViewById(R.id.btn_confirm_auth);
        assertEquals("远程开门", door.getText().toString());
        door.performClick();
        assertFalse(door.isEnabled());
        waitFor("door opened", () -> door.isEnabled());
        assertTrue(server.doorOpened(EVENT));
        assertEquals("远程开门成功", ShadowToast.getTextOfLatestToast());

        talk.findViewById(R.id.lnCloseSound).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(talk.isFinishing());
        assertFalse(JsMediaClient.isTalking());
        // Confirming the hang-up must move the talk status to 5. It must leave exactly the states
        // "1", "1001" and "2003", in that order.
        waitFor("hang-up event", () -> server.talkStatus(EVENT) == 5);
        assertEquals(Arrays.asList("1", "1001", "2003"), server.eventStates(EVENT));
        waitFor("talk stopped", () -> server.signal.talkingTo() == null);
    }

    /** A 440 Hz tone in 8 kHz 16-bit PCM from byte {@code from} on; its period is no whole number of frames. */
    private static byte[] tone(int from, int length) {
        byte[] sound = new byte[length];
        for (int i = 0; i < length; i += 2) {
            // The phase uses the absolute byte position from+i, so chunks made one after another
            // form one continuous wave. For example, from 0 and i 2 give sin(pi*440*2/8000), about
            // sin(0.3456) = 0.339, so v is about 2710.
            short v = (short) (8000 * Math.sin(Math.PI * 440 * (from + i) / 8000));
            // Each sample is stored little-endian: the low byte first, then the high byte.
            sound[i] = (byte) v;
            sound[i + 1] = (byte) (v >> 8);
        }
        return sound;
    }

    @Test
    public void theMicrophoneReachesTheDoorAndTheDoorIsPlayedUntilHangUp() throws Exception {
        // the microphone and the player are watched from the call's log-in on, which ends an earlier test's talk
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        AtomicReference<AudioRecord> mic = new AtomicReference<>();
        // Robolectric asks for the source at every read: one source per AudioRecord keeps the tone going on
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        // computeIfAbsent returns the same source for the same AudioRecord, so its fed count
        // survives across reads. The record seen first is kept in mic for the stop check.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> {
            mic.set(r);
            return new ShadowAudioRecord.AudioRecordSource() {
                int fed;

                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    // fed is the number of bytes already delivered, so each read continues the
                    // tone exactly where the previous read ended.
                    System.arraycopy(tone(fed, size), 0, buffer, offset, size);
                    fed += size;
                    return size;
                }
            };
        }));
        AtomicReference<AudioTrack> player = new AtomicReference<>();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every chunk written to any AudioTrack is appended to played, and that track is kept for
        // the release check.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            player.set(track);
            played.write(data, 0, data.length);
        });

        LotTalkVideoActivity talk = answer(answerScreen).get();
        waitFor("the door hears the phone", () -> server.signal.heard().length > 0);
        // More than 320 played bytes means at least 161 16-bit samples.
        waitFor("the phone plays the door", () -> played.size() > 320);
        byte[] out = played.toByteArray();
        byte[] heard = server.signal.heard();
        // The door must have heard the tone from byte 0 with no gap or repeat. What the phone
        // played must match the start of what the door heard, up to the played length.
        assertArrayEquals(tone(0, heard.length), heard);
        assertArrayEquals(Arrays.copyOf(heard, out.length), out);

        talk.findViewById(R.id.lnCloseSound).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the hang-up the recorder must reach RECORDSTATE_STOPPED and the player
        // STATE_UNINITIALIZED. Both are polled because the teardown runs off the main thread.
        waitFor("microphone stopped", () -> mic.get().getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        waitFor("player released", () -> player.get().getState() == AudioTrack.STATE_UNINITIALIZED);
    }

    @Test
    public void shortMicrophoneReadsReachTheDoorWithoutStaleBytes() throws Exception {
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        // each read fills only about half of what was asked, as AudioRecord.read may do
        ShadowAudioRecord.AudioRecordSource halfReads = new ShadowAudioRecord.AudioRecordSource() {
            int fed;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // size/4*2 gives about half the request, rounded down to whole 16-bit samples. For
                // example, 640 requested gives 320, and 642 requested also gives 320.
                int n = size / 4 * 2;
                System.arraycopy(tone(fed, n), 0, buffer, offset, n);
                fed += n;
                return n;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> halfReads);
        answer(answerScreen);
        waitFor("the door hears the phone", () -> server.signal.heard().length > 0);
        byte[] heard = server.signal.heard();
        // The door must still hear one continuous tone from byte 0. Any unfilled buffer tail sent
        // along with a short read would break the match.
        assertArrayEquals(tone(0, heard.length), heard);
    }

    @Test
    public void refusingSendsTheRefusalOnce() throws Exception {
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        // Refusing must finish the screen and stop the ringtone. Destroying the screen afterwards
        // must not send a second refusal, so after status 5 and a 200 ms pause the event holds the
        // single state "2003".
        answerScreen.get().findViewById(R.id.lnRefuse).performClick();
        assertTrue(answerScreen.get().isFinishing());
        assertFalse(ringing());
        answerScreen.pause().stop().destroy();
        waitFor("refusal", () -> server.talkStatus(EVENT) == 5);
        Thread.sleep(200);
        assertEquals(Collections.singletonList("2003"), server.eventStates(EVENT));
    }

    @Test
    public void otherSideHangingUpWhileRingingClosesTheAnswerScreen() throws Exception {
        ActivityController<LotAnswerActivity> ringingScreen = ring("7", "secret");
        // Status 5 set on the server while scenario 7 is still ringing must close the answer
        // screen with a toast and stop the ringtone. The two seconds of looper time let the status
        // check run.
        server.setTalkStatus(EVENT, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("answer screen closed", () -> ringingScreen.get().isFinishing());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertFalse(ringing());
    }

    @Test
    public void confirmAuthorisationThenTheOtherSideHangsUp() throws Exception {
        LotTalkVideoActivity talk = answer(ring("7", "secret")).get();
        Button auth = talk.findViewById(R.id.btn_confirm_auth);
        assertEquals("确认授权", auth.getText().toString());
        // After success the label changes and the button stays disabled, so authorisation cannot
        // be sent twice.
        auth.performClick();
        waitFor("authorised", () -> "已授权".equals(auth.getText().toString()));
        assertFalse(auth.isEnabled());
        assertEquals("确认授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.doorOpened(EVENT));

        // Here the hang-up comes from the server, so the phone sends no "2003". Only "1" and
        // "1001" are recorded.
        server.setTalkStatus(EVENT, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("talk screen closed", () -> talk.isFinishing());
        waitFor("talk stopped", () -> server.signal.talkingTo() == null);
        assertEquals(Arrays.asList("1", "1001"), server.eventStates(EVENT));
    }

    @Test
    public void deviceStatusCodeEndsTheTalk() throws Exception {
        // With DEVICE at status 1002 the talk never connects, so the steps of answer() are
        // repeated without its final wait for the door. The talk screen must then finish with a
        // toast.
        server.signal.addDevice(DEVICE, 1002);
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        answerScreen.get().findViewById(R.id.lnAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("talk screen", () -> answerScreen.get().isFinishing());
        LotTalkVideoActivity talk = openStartedActivity(LotTalkVideoActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("device busy", () -> talk.isFinishing());
        assertEquals("设备忙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signallingLoginFailureClosesTheAnswerScreen() throws Exception {
        // Port 1 makes the signalling login fail during the ring itself. The toast is there before
        // any idling, and the answer screen finishes within two seconds of looper time.
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret", 1);
        assertEquals("登录服务失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(answerScreen.get().isFinishing());
    }

    @Test
    public void userLoginFailureClosesTheAnswerScreenOnAnswer() throws Exception {
        // With the wrong password, the login sent on the answer tap fails. That failure closes the
        // screen with a toast and leaves no token.
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "wrong");
        answerScreen.get().findViewById(R.id.lnAnswer).performClick();
        waitFor("login refused", () -> answerScreen.get().isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, JsMediaManager.getInstance().getToken());
    }

    @Test
    public void userLoginFailureSendsTheHangUpOnce() throws Exception {
        // The failed login already ended the call. Destroying the finished screen must not send
        // another hang-up, so exactly one "2003" is recorded.
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "wrong");
        answerScreen.get().findViewById(R.id.lnAnswer).performClick();
        waitFor("login refused", () -> answerScreen.get().isFinishing());
        answerScreen.pause().stop().destroy();
        waitFor("hang-up event", () -> server.talkStatus(EVENT) == 5);
        Thread.sleep(200);
        assertEquals(Collections.singletonList("2003"), server.eventStates(EVENT));
    }

    @Test
    public void answerTappedBeforeAnyUserLoginSucceededIsKeptUntilTheCallIsAnswered() throws Exception {
        // the page's own first login fails; the login the tap sends succeeds
        server.addAccount("C-1", "resident", "other");
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        // 300 ms and an idle let the page's own login fail while the account's password is
        // "other". Re-adding the account with "secret" lets the login sent by the tap succeed, and
        // the tap must still answer the call.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        server.addAccount("C-1", "resident", "secret");
        answerScreen.get().findViewById(R.id.lnAnswer).performClick();
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("answered event", () -> server.eventStates(EVENT).equals(Collections.singletonList("1")));
        assertTrue(answerScreen.get().isFinishing());
    }

    @Test
    public void answeringOnAPhoneWithoutBluetoothOpensTheTalkScreen() throws Exception {
        // Without Bluetooth support the talk must still start, and lnVoice must not finish the
        // screen. The finally block restores support for the tests that follow.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            LotTalkVideoActivity talk = answer(ring("1", "secret")).get();
            assertTrue(JsMediaClient.isTalking());
            talk.findViewById(R.id.lnVoice).performClick();
            assertFalse(talk.isFinishing());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void hangingUpWhileARetryWaitsOpensNoTalkAndLeavingLetsTheScreenOff() throws Exception {
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        answerScreen.get().findViewById(R.id.lnAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("talk screen", () -> answerScreen.get().isFinishing());
        ActivityController<LotTalkVideoActivity> talk = openStartedActivity(LotTalkVideoActivity.class);
        // Pausing must release the wake lock. Resuming puts the screen back in the foreground
        // before the retry case runs.
        talk.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        talk.resume();
        CallTestSupport.hangUpWhileARetryWaits(talk);
    }

    @Test
    public void floatingWindowCarriesTheTalkWhenTheAppIsLeftAndLeadsBackToIt() throws Exception {
        ActivityController<LotAnswerActivity> answerScreen = ring("1", "secret");
        ActivityController<LotTalkVideoActivity> talk = answer(answerScreen);
        // The app is left: the answer screen is destroyed, the talk screen is left by the user and
        // stopped, and the top activity is stopped. WindowShowService must then be the next
        // service recorded as stopped.
        answerScreen.pause().stop().destroy();
        talk.userLeaving().pause().stop();
        CallTestSupport.top.pause().stop();
        assertEquals(WindowShowService.class.getName(), shadowOf(CallTestSupport.app).getNextStoppedService().getComponent().getClassName());

        // back in the app without the overlay permission: the talk screen asks for it
        ShadowSettings.setCanDrawOverlays(false);
        // A new activity coming up counts as a return to the app and starts WindowShowService.
        // Without the overlay permission the talk screen must show the permission dialog.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        runStartedService(WindowShowService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("悬浮窗权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // with the permission the talk floats over the app; tapping it returns to the talk screen
        ShadowSettings.setCanDrawOverlays(true);
        // The app is left and entered again, this time with the permission. The last view added to
        // the window manager must be a SurfaceView. Clicking it hides the floating window and
        // reopens the talk screen with fromWindow "yes", while the talk with DEVICE and the
        // talking flag carry on.
        other.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        runStartedService(WindowShowService.class);
        WindowManager wm = (WindowManager) CallTestSupport.app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View window = views.get(views.size() - 1);
        assertTrue(window instanceof SurfaceView);
        window.performClick();
        assertFalse(WindowUtil.getInstance().isShowing());
        LotTalkVideoActivity back = openStartedActivity(LotTalkVideoActivity.class).get();
        assertEquals("yes", back.getIntent().getStringExtra("fromWindow"));
        assertEquals(DEVICE, server.signal.talkingTo());
        assertTrue(JsMediaClient.isTalking());
    }

    @Test
    public void localLotCallOpensItsAnswerScreenAndItsTalkScreen() throws Exception {
        // A LocalLotEntity with scenario "3" must open the LocalLot answer and talk screens, with
        // the door label on the action button. The talk screen is then closed before its delayed
        // start, so no talk reaches the door.
        call(new LocalLotEntity(), "3", "secret", 10989);
        LocalLotAnswerActivity answer = openStartedActivity(LocalLotAnswerActivity.class).get();
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        answer.findViewById(R.id.lnAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("answered event", () -> server.eventStates(EVENT).equals(Collections.singletonList("1")));
        assertTrue(answer.isFinishing());
        ActivityController<LocalLotTalkVideoActivity> talk = openStartedActivity(LocalLotTalkVideoActivity.class);
        assertEquals("远程开门", ((Button) talk.get().findViewById(R.id.btn_confirm_auth)).getText().toString());

        CallTestSupport.closeBeforeTheTalkStarts(talk);
    }

    @Test
    public void localLotConfirmAuthorisationIsSentAndLeavingLetsTheScreenOff() throws Exception {
        // Scenario "7" gives the LocalLot talk screen the authorisation button. Success must
        // relabel it, show the success toast and mark the event's door opened on the server.
        call(new LocalLotEntity(), "7", "secret", 10989);
        ActivityController<LocalLotAnswerActivity> answer = openStartedActivity(LocalLotAnswerActivity.class);
        waitFor("user login", () -> JsMediaManager.getInstance().getToken() != null);
        answer.get().findViewById(R.id.lnAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("answered event", () -> server.eventStates(EVENT).equals(Collections.singletonList("1")));
        ActivityController<LocalLotTalkVideoActivity> talk = openStartedActivity(LocalLotTalkVideoActivity.class);
        Button auth = talk.get().findViewById(R.id.btn_confirm_auth);
        assertEquals("确认授权", auth.getText().toString());
        auth.performClick();
        waitFor("authorised", () -> "已授权".equals(auth.getText().toString()));
        assertEquals("确认授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.doorOpened(EVENT));

        talk.pause();
        // Pausing the LocalLot talk screen must leave its wake lock released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
