/*
 * Checks a door-device call that arrives as a type-99 MQTT message after the app's only screen has
 * been destroyed. A stub video server supplies the intercom account, the door device and the
 * pending call E-7. The test then runs in order: MessageService, then TalkService, then the answer
 * screen, then a click on answer, then the talk screen. Each start is taken from Robolectric's
 * recorded queues in the order the app issues it. Log-out must finish the talk screen and end the
 * call on the server.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.content.Intent;
import android.os.Looper;

import com.galsatix.media.library.JsMediaClient;
import com.galsatix.media.library.JsMediaManager;
import com.galsatix.media.library.R;
import com.galsatix.media.library.activity.lot.LotAnswerActivity;
import com.galsatix.media.library.activity.lot.LotTalkVideoActivity;
import com.galsatix.media.library.service.TalkService;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.mqtt.MqttBroker;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stub.videoserver.VideoServer;

/**
 * A type-99 in-app message is a call from a door device: it opens the intercom's answer screen
 * (GalsaTixUtil.doOpenGalsaTixSDK → JsMediaClient.showTalkView), even with no screen of the app left;
 * log-out closes the call screens.
 */
public class IncomingCallTest extends PushTestSupport {
    /**
     * Started inside the test after the video server, so the after-hook stops only this broker.
     */
    private MqttBroker broker;

    @After
    public void serversDown() {
        broker.stop();
    }

    /**
     * Pops the next recorded service start and checks its target. Calls must follow the app's
     * start order, so MessageService is taken before TalkService.
     */
    private Intent nextStartedService(final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Same as above for activities. setup() drives the started screen through create, start and
     * resume, because Robolectric does not launch it by itself.
     */
    private <A extends android.app.Activity> ActivityController<A> openStarted(final Class<A> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    @Test
    public void aDoorCallAfterTheScreensAreClosedRingsIsAnsweredAndEndsAtLogOut() throws Exception {
        VideoServer server = VideoServer.start();
        // The intercom account, device D-0101 and call E-7 for person P-42 must match the speakId,
        // eventId and personIds in the message below.
        server.addAccount("YOUR_ACCOUNT_NO", "YOUR_ACCOUNT_NO", "YOUR_PASSWORD");
        server.signal.addDevice("D-0101", 0);
        server.addCall("E-7", "P-42");
        broker = MqttBroker.start();
        loggedIn("7", "13700000007");
        openPage();
        messageViewReady();
        waitUntil("subscribed", () -> broker.getSubscriptions().contains("android_7 community/user/7"));
        // Destroys the H5 screen, so the call has to open the answer screen with no screen of the
        // app left.
        page.pause().stop().destroy();
        assertFalse(ApplicationUtil.getInstance().isAppAlive());

        // The time field is the current time, and speakId, eventId and personIds point at the
        // server's device, call and person.
        broker.publish("community/user/7", "{\"messageId\":\"C-1\",\"messageType\":\"99\",\"title\":\"访客呼叫\","
                + "\"messageBody\":{\"content\":\"1号门口机呼叫\"},\"pushParams\":{\"extraParams\":{\"time\":\""
                + TimeUtil.getCurrentTime() + "\",\"speakId\":\"D-0101\",\"eventId\":\"E-7\",\"personIds\":[\"P-42\"],"
                + "\"subsystemCode\":\"S-1\",\"scenarios\":[\"1\"]}}}");
        Robolectric.buildService(MessageService.class, nextStartedService(MessageService.class)).create().startCommand(0, 1);
        Robolectric.buildService(TalkService.class, nextStartedService(TalkService.class)).create().startCommand(0, 1);
        ActivityController<LotAnswerActivity> answer = openStarted(LotAnswerActivity.class);

        // The answer click is only made after the intercom login has produced a token.
        waitUntil("intercom user login", () -> JsMediaManager.getInstance().getToken() != null);
        answer.get().findViewById(R.id.lnAnswer).performClick();
        // Advances the main looper clock 2 s, so delayed work on the answer screen runs before the
        // server's event state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Answering is shown on the server as the single state "1" for event E-7.
        waitUntil("answered", () -> server.eventStates("E-7").equals(Collections.singletonList("1")));
        ActivityController<LotTalkVideoActivity> talk = openStarted(LotTalkVideoActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil("talking with the door", () -> "D-0101".equals(server.signal.talkingTo()));
        assertTrue(JsMediaClient.isTalking());

        PublicUtil.doLogout(app);
        waitUntil("talk screen closed", () -> talk.get().isFinishing());
        // Finishing only marks the screen as finishing under Robolectric. Driving the rest of its
        // lifecycle lets its teardown run, which should end the talk on the server.
        talk.pause().stop().destroy();
        waitUntil("talk ended", () -> server.signal.talkingTo() == null);
        assertFalse(JsMediaClient.isTalking());
    }
}
