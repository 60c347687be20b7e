/*
 * Drives Jc and LocalJc intercom calls end to end under Robolectric. An answer screen opens,
 * answering starts the talk screen, and the signalling server then shows whom the phone talks to,
 * whether it is muted and which doors were opened. A call reaches its answer screen either through
 * showTalkView plus a TalkService run by hand, or directly through showCallView. Every test
 * depends on CallTestSupport.setUp to restart the server and reset JsMediaManager. waitFor idles
 * the main looper while replies arrive on other threads.
 */
package com.galsatix.media.library.activity.jc;

import static com.galsatix.media.library.CallTestSupport.DEVICE;
import static com.galsatix.media.library.CallTestSupport.openStartedActivity;
import static com.galsatix.media.library.CallTestSupport.runStartedService;
import static com.galsatix.media.library.CallTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;

import com.galsatix.media.library.CallTestSupport;
import com.galsatix.media.library.JsMediaClient;
import com.galsatix.media.library.R;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.options.VideoOptions;
import com.galsatix.media.library.service.TalkService;
import com.galsatix.media.library.service.WindowShowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stub.videoserver.VideoServer;

/**
 * Plain intercom calls (no server call event): Jc through TalkService, LocalJc through showCallView.
 */
@RunWith(RobolectricTestRunner.class)
public class JcCallTest {
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = CallTestSupport.setUp();
    }

    /**
     * These are the options shared by every call here: signalling port 10989 and DEVICE, which
     * setUp registered with status 0. Each test adds the entity that selects Jc or LocalJc.
     */
    private static VideoOptions.Builder options() {
        return new VideoOptions.Builder().setIp("203.0.113.10").setPort(10989).setSpreakId(DEVICE)
                .setUserInfo(CallTestSupport.user("secret"));
    }

    /**
     * The answer tap must finish the answer screen and start talkType. Idling 1.5 s of looper time
     * then runs the talk screen's delayed start, so callers can wait for the door to be reached.
     */
    private static <A extends android.app.Activity> A answerAndTalk(ActivityController<?> answer, Class<A> talkType) {
        answer.get().findViewById(R.id.lnAnswer).performClick();
        assertTrue(answer.get().isFinishing());
        A talk = openStartedActivity(talkType).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return talk;
    }

    @Test
    public void jcCallRingsAnswersTalksAndHangsUp() throws Exception {
        JsMediaClient.showTalkView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        runStartedService(TalkService.class);
        ActivityController<JcAnswerActivity> answer = openStartedActivity(JcAnswerActivity.class);
        // By the time the answer screen is open, the signalling login has already reached the
        // server.
        assertTrue(server.signal.login().startsWith("A1"));

        JcTalkVideoActivity talk = answerAndTalk(answer, JcTalkVideoActivity.class);
        waitFor("talk with the door", () -> DEVICE.equals(server.signal.talkingTo()));
        assertTrue(JsMediaClient.isTalking());
        talk.findViewById(R.id.lnSound).performClick();
        waitFor("mute", () -> server.signal.isMuted());

        // The hang-up control opens a confirmation dialog. Only its positive button ends the talk,
        // and the idle runs the resulting finish before the checks.
        talk.findViewById(R.id.lnCloseSound).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(talk.isFinishing());
        assertFalse(JsMediaClient.isTalking());
        waitFor("talk stopped", () -> server.signal.talkingTo() == null);
    }

    @Test
    public void jcTalkFollowsTheHeadsetAndLetsTheScreenOffWhenLeft() throws Exception {
        // showCallView opens the answer screen without going through TalkService.
        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        ActivityController<JcAnswerActivity> answer = openStartedActivity(JcAnswerActivity.class);
        answer.get().findViewById(R.id.lnAnswer).performClick();
        ActivityController<JcTalkVideoActivity> talk = openStartedActivity(JcTalkVideoActivity.class);
        AudioManager audio = (AudioManager) CallTestSupport.app.getSystemService(Context.AUDIO_SERVICE);
        // The talk starts on the speakerphone. A headset-plug broadcast with state 1 must switch
        // the speaker off once the main looper delivers it.
        assertTrue(audio.isSpeakerphoneOn());
        CallTestSupport.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());

        // Pausing the talk screen must leave the most recent wake lock released.
        talk.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void closingTheJcTalkBeforeItStartsOrWhileARetryWaitsOpensNoTalk() throws Exception {
        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        openStartedActivity(JcAnswerActivity.class).get().findViewById(R.id.lnAnswer).performClick();
        // First case: the talk screen is destroyed before its delayed start has run.
        CallTestSupport.closeBeforeTheTalkStarts(openStartedActivity(JcTalkVideoActivity.class));

        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        openStartedActivity(JcAnswerActivity.class).get().findViewById(R.id.lnAnswer).performClick();
        // Second case: the signalling SDK is destroyed so the talk request fails and waits to
        // retry. The screen closes and a new login comes before the retry.
        CallTestSupport.hangUpWhileARetryWaits(openStartedActivity(JcTalkVideoActivity.class));
    }

    @Test
    public void offlineDeviceEndsTheJcTalkAndTheFloatPromptReachesIt() throws Exception {
        // Registering DEVICE with status 1005 makes the talk screen finish on its own with a
        // toast. Only the toast text is checked.
        server.signal.addDevice(DEVICE, 1005);
        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        JcTalkVideoActivity talk = answerAndTalk(openStartedActivity(JcAnswerActivity.class), JcTalkVideoActivity.class);
        waitFor("device offline", () -> talk.isFinishing());
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());

        // the overlay-permission prompt of the floating window reaches the Jc screens too
        ShadowSettings.setCanDrawOverlays(false);
        // DEVICE is registered again with status 0, so the second talk connects.
        server.signal.addDevice(DEVICE, 0);
        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setJcEntity(new JcEntity()).build());
        JcTalkVideoActivity second = answerAndTalk(openStartedActivity(JcAnswerActivity.class), JcTalkVideoActivity.class);
        waitFor("talk with the door", () -> DEVICE.equals(server.signal.talkingTo()));
        // WindowShowService is started by hand while overlays are not allowed. It must raise the
        // permission dialog over the Jc talk screen and must not finish that screen.
        Robolectric.buildService(WindowShowService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("悬浮窗权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(second.isFinishing());
    }

    @Test
    public void localJcTalkOpensTheDoorThroughTheServer() throws Exception {
        // The server knows door Q-9 in area A-1. The entity's area and equipment ids select it.
        server.addDoor("A-1", "Q-9");
        LocalJcEntity entity = new LocalJcEntity();
        entity.setAreaId("A-1");
        entity.setEquipmentId("Q-9");
        entity.setPersonId(CallTestSupport.PERSON);
        entity.setSubsystemCode("S-1");
        JsMediaClient.showCallView(CallTestSupport.topActivity(), options().setLocalJcEntity(entity).build());
        LocalJcTalkVideoActivity talk = answerAndTalk(openStartedActivity(LocalJcAnswerActivity.class), LocalJcTalkVideoActivity.class);
        waitFor("talk with the door", () -> DEVICE.equals(server.signal.talkingTo()));

        AudioManager audio = (AudioManager) CallTestSupport.app.getSystemService(Context.AUDIO_SERVICE);
        CallTestSupport.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());

        // The button disables itself while the open request runs and is enabled again when the
        // reply arrives. That re-enabling is what waitFor watches.
        Button door = talk.findViewById(R.id.btn_confirm_auth);
        assertEquals("远程开门", door.getText().toString());
        door.performClick();
        assertFalse(door.isEnabled());
        waitFor("door opened", () -> door.isEnabled());
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Q-9"), server.openedDoors());

        // The equipment id is changed on the same entity after the talk has begun. The next click
        // must therefore use Q-404, get a failure toast, and leave Q-9 as the only opened door.
        entity.setEquipmentId("Q-404");
        door.performClick();
        waitFor("door refused", () -> door.isEnabled());
        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Q-9"), server.openedDoors());
    }
}
