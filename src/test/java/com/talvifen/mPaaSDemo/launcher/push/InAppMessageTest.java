/*
 * Checks in-app message delivery from a local MQTT broker to the H5 page and shows that log-out
 * stops it. A fresh broker runs for each test. The first test marks the page's message view as
 * ready, waits for the user's topic subscription, then sends three messages through deliver().
 * Each one must reach the page as a new_message_received event and be broadcast as an EMessage. A
 * sound plus vibration is allowed at most once per 3 s. The second test uses a listener that
 * accepts the connection but never answers, and checks that log-out closes that pending connect.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.domain.EMessage;
import com.talvifen.mPaaSDemo.launcher.mqtt.MqttBroker;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app messages: once the page's message view is ready, MQTTHelper takes the user's messages from the
 * broker on 127.0.0.1 through MessageService and MessageHelper to the page; log-out stops it.
 */
public class InAppMessageTest extends PushTestSupport {
    /**
     * The user id 7 in this topic matches loggedIn("7", ...), and the subscription check pairs it
     * with the client id android_7.
     */
    private static final String TOPIC = "community/user/7";
    private MqttBroker broker;

    @Before
    public void brokerUp() throws Exception {
        broker = MqttBroker.start();
    }

    @After
    public void brokerDown() {
        broker.stop();
    }

    /**
     * Builds a type-2 message as raw JSON. The id and content are pasted in unescaped, so they
     * must not contain quotes or backslashes.
     */
    private static String message(String id, String content) {
        return "{\"messageId\":\"" + id + "\",\"messageType\":\"2\",\"title\":\"缴费提醒\",\"from\":\"物业\","
                + "\"sendTime\":\"2024-05-01 08:00:00\",\"messageBody\":{\"content\":\"" + content + "\"}}";
    }

    /** The broker delivers to MQTTHelper, which starts MessageService with the message; the service runs it. */
    private void deliver(ServiceController<MessageService> service, String id, String content) throws Exception {
        // Counts the earlier events first, so the last wait needs one more event than before, not
        // just any event. For example, with 1 before it waits for 2.
        final int before = webEvents("new_message_received").size();
        broker.publish(TOPIC, message(id, content));
        final Intent[] started = new Intent[1];
        // Robolectric only records startService calls. This polls that queue and keeps the popped
        // intent in an array, because a lambda cannot assign a local variable.
        waitUntil("MessageService started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MessageService.class.getName(), started[0].getComponent().getClassName());
        // Runs the recorded start by hand (flags 0, start id 1). Without this the message would
        // never get past the service to the page.
        service.withIntent(started[0]).startCommand(0, 1);
        waitUntil("message on the page", () -> webEvents("new_message_received").size() > before);
    }

    @Test
    public void messagesReachThePageAndTheAppRingingAtMostEvery3sUntilLogOut() throws Exception {
        loggedIn("7", "13700000007");
        openPage();
        final List<EMessage> broadcast = new ArrayList<>();
        // Collects each EMessage that the app broadcasts under the MESSAGE extra, so its id and
        // read flag can be checked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((EMessage) intent.getSerializableExtra("MESSAGE"));
            }
        }, new IntentFilter("ACTION_MESSAGE_RECEIVE"));
        final List<MediaPlayer> sounds = new ArrayList<>();
        // Gives the default notification sound a 300 ms length and no preparation delay, so a
        // player on it can reach the playing state. The create listener records every player, so
        // the list size equals the number of rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        messageViewReady();
        // The broker lists a subscription as the client id, a space, then the topic. Waiting for
        // it keeps the first publish from going out before anyone is subscribed.
        waitUntil("subscribed", () -> broker.getSubscriptions().contains("android_7 " + TOPIC));
        // One service instance is created once and used for all three deliveries.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        deliver(service, "I-1", "本月物业费已出账");

        JSONObject data = webEvents("new_message_received").get(0).getJSONObject("data");
        assertEquals("2", data.getString("messageType"));
        assertEquals("本月物业费已出账", data.getString("content"));
        waitUntil("broadcast", () -> broadcast.size() == 1);
        assertEquals("I-1", broadcast.get(0).getMessageId());
        // A new message is broadcast with readFlag "0".
        assertEquals("0", broadcast.get(0).getReadFlag());
        waitUntil("sound", () -> sounds.size() == 1 && sounds.get(0).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{10, 40}, shadowOf(vibrator).getPattern());
        // Moves the main looper clock past the 10 + 40 ms vibration pattern, so the later
        // isVibrating check can only see a new vibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A second message within 3 s reaches the page silently.
        deliver(service, "I-2", "电梯维保通知");
        waitUntil("second broadcast", () -> broadcast.size() == 2);
        assertEquals(1, sounds.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        // 3 s after the last ring it rings again.
        SPManager.getInstance(app).put("msgRingTime", "2024-05-01 08:00:00");
        deliver(service, "I-3", "停车场清洗");
        waitUntil("third sound", () -> sounds.size() == 2);

        PublicUtil.doLogout(app);
        // The broker reports the disconnect by client id, so log-out must have closed the MQTT
        // session, not just left it idle.
        waitUntil("MQTT stopped", () -> broker.getDisconnected().contains("android_7"));
        broker.publish(TOPIC, message("I-4", "不再送达"));
        // Gives a message published after log-out time to arrive. The null check below then shows
        // that no MessageService start was recorded.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void logOutWhileTheFirstConnectWaitsDropsThatConnect() throws Exception {
        // a broker that takes the connection but has not answered yet
        broker.stop();
        // Backlog 1 on the MQTT port. The socket accepts the app's connection but never sends a
        // reply, so the client stays waiting for its connect answer.
        try (ServerSocket slow = new ServerSocket(1883, 1, InetAddress.getByName("127.0.0.1"))) {
            loggedIn("7", "13700000007");
            openPage();
            messageViewReady();
            // Blocks until the app, once the message view is ready, opens its first connection.
            Socket connecting = slow.accept();
            // If log-out does not drop the connection, read times out after 3 s and throws, which
            // fails the test.
            connecting.setSoTimeout(3000);
            PublicUtil.doLogout(app);
            InputStream in = connecting.getInputStream();
            // The loop only ends on -1, meaning the client closed the socket.
            while (in.read() != -1) {
                // the connect packet, then the end of the dropped connection
            }
        }
    }
}
