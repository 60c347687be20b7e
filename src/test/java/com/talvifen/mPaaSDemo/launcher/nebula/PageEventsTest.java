/*
 * Checks that events raised on the app side reach the open page as named web events: a
 * connectivity broadcast, a tapped push notification and a message passed to MessageService. Each
 * test triggers its event the way the app's own code does, then reads that event's data object
 * through the harness.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.push.MessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Events the app sends to the open page, each from the code that sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class PageEventsTest {
    private H5PageHarness page;

    @Before
    public void openPage() throws Exception {
        page = new H5PageHarness();
    }

    @Test
    public void networkChangeTellsThePageTheNewType() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) page.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one; the broadcast below makes the app read
        // it and report status 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The system's connectivity action, sent as a global broadcast.
        page.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        JSONObject data = page.webEvent("network_status_changed").getJSONObject("data");
        assertEquals("1", data.getString("resultCode"));
        assertEquals(1, data.getIntValue("status"));
    }

    @Test
    public void tappedPushReachesThePage() throws Exception {
        Bundle push = new Bundle();
        push.putString("messageType", "3");
        push.putString("title", "停水通知");
        // As PushUtils builds the notification's intent.
        Intent tap = new Intent("NEBULANOTIFY_pushService").putExtra("pushMsg", push);
        // Sent through LocalBroadcastManager, not as a global broadcast, with the push fields in a
        // bundle under pushMsg.
        LocalBroadcastManager.getInstance(page.app).sendBroadcast(tap);
        JSONObject data = page.webEvent("click_remote_notification").getJSONObject("data");
        assertEquals("停水通知", data.getString("title"));
        assertEquals("3", data.getString("messageType"));
    }

    @Test
    public void inAppMessageReachesThePage() throws Exception {
        // The message arrives as JSON text in messageStr; content is nested in messageBody, but
        // the event carries it at the top level of data.
        Intent message = new Intent(page.app, MessageService.class).putExtra("messageStr",
                "{\"messageId\":\"m1\",\"messageType\":\"5\",\"title\":\"物业\",\"messageBody\":{\"content\":\"明天检修电梯\"}}");
        // Creates the service and delivers the intent through onStartCommand, as a startService
        // call would.
        Robolectric.buildService(MessageService.class, message).create().startCommand(0, 1);
        JSONObject data = page.webEvent("new_message_received").getJSONObject("data");
        assertEquals("5", data.getString("messageType"));
        assertEquals("明天检修电梯", data.getString("content"));
    }
}
