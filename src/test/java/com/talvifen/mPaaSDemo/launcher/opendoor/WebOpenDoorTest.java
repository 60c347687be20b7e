/*
 * Drives openDoor with openType "web" through DoorPage. Setup adds one door-platform user, whose
 * SIP account can reach door 9001. A tap logs the user in to the door platform and asks for
 * CallService to start. The service registers with SIP, calls the door and sends DTMF, and its
 * outcome reaches the page as one bridge answer. The tests run CallService by hand from the start
 * request the program made, then check the answers, DoorServer's logins and YephoneDevice's state.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.kingold.community.stub.DoorServer;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.yephone.YephoneDevice;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * openDoor with openType "web": the door platform's login, SIP registration through CallService,
 * the call to the door and DTMF '*'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class WebOpenDoorTest {
    private static final String PHONE = "13800000001";
    private final DoorPage page = new DoorPage();

    @Before
    public void setUp() throws Exception {
        page.open(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO);
        // The user's SIP account and host, with 9001 as the only door in the user's list.
        DoorServer.addUser(PHONE, "8001", "sip-secret", "127.0.0.1", "5060", "9001");
    }

    @After
    public void tearDown() {
        page.close();
    }

    private void openDoor(String sipDoor) {
        // The sipDoor value is the number called; any number outside the user's list fails to
        // connect.
        page.openDoor("{\"openType\":\"web\",\"username\":\"" + PHONE + "\",\"sipDoor\":\"" + sipDoor + "\"}");
    }

    /** The system creates and starts the service the program asked for. */
    private CallService runCallService() throws Exception {
        // The start request comes only after the asynchronous platform log-in, so the test waits
        // for it before building the service.
        DoorPage.waitFor("CallService started", () -> !shadowOf(page.app).getAllStartedServices().isEmpty());
        // Robolectric only records a startService request, so the service is created and given its
        // start command here, using the recorded intent.
        return Robolectric.buildService(CallService.class, page.startedService(CallService.class)).create().startCommand(0, 1).get();
    }

    @Test
    public void doorOpensOverSipAndTheCallEnds() throws Exception {
        openDoor("9001");
        CallService service = runCallService();

        JSONObject answer = page.answer(1);
        assertEquals("1", answer.getString("resultCode"));
        assertEquals("开门成功", answer.getString("msg"));
        assertEquals(Collections.singletonList(PHONE), DoorServer.logins());
        // The door received three '*' tones.
        assertEquals("***", YephoneDevice.getSentDtmf());
        // The call is hung up 5 s after it connected.
        DoorPage.waitFor("hang-up", () -> !YephoneDevice.isInCall() && !YephoneDevice.isinitSdk());
        // The foreground notification belongs to a channel that exists.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) page.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for a channel that was never created, so this fails
        // if the service posts to a channel that does not exist.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(1, page.bridge.getResults().size());
    }

    @Test
    public void eachFailureReachesThePage() throws Exception {
        // Not a user of the door platform.
        page.openDoor("{\"openType\":\"web\",\"username\":\"13900000000\",\"sipDoor\":\"9001\"}");
        // An unknown user is refused by the platform log-in with "-1", before any service is
        // started.
        assertEquals("-1", page.answer(1).getString("resultCode"));

        // The SIP service never comes up: no registration within 5 s.
        openDoor("9001");
        // CallService is never run here, so no registration happens and the program gives up with
        // "1009" after its 5 s wait.
        assertEquals("1009", page.answer(2).getString("resultCode"));
        // Drops the unused start request, so the next runCallService reads the new one and not
        // this one.
        shadowOf(page.app).clearStartedServices();

        // Registered, but the number is none of the user's doors: no connection within 5 s.
        openDoor("9002");
        // The service runs and registers, but 9002 is not one of the user's doors, so the call
        // never connects.
        runCallService();
        JSONObject answer = page.answer(3);
        assertEquals("-3", answer.getString("resultCode"));
        assertEquals("设备连接失败", answer.getString("msg"));
        assertEquals("", YephoneDevice.getSentDtmf());

        // Microphone refused at the prompt.
        shadowOf(page.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        openDoor("9001");
        PermissionUtils.PermissionActivity prompt = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class,
                shadowOf(page.app).getNextStartedActivity()).setup().get();
        prompt.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        answer = page.answer(4);
        assertEquals("-7", answer.getString("resultCode"));
        assertEquals(page.app.getString(R.string.ebei_operate_with_permission), answer.getString("msg"));
        // Four taps give exactly four answers.
        assertEquals(4, page.bridge.getResults().size());
    }
}
