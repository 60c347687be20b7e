/*
 * Unit checks of the door data classes. YKOneInterface is run against a local BackendServer whose
 * door users come from DoorServer, and its replies are wrapped in RespondOpenDoorGrant for a known
 * user, an unknown user and a server that is down. The rest checks SipUser's password and address
 * getters, DeviceInfo.initWithJson on bad input, and TempLock equality.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.kingold.community.stub.DoorServer;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The door platform's requests and replies, the page's lock entries and the scanned-lock record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class DoorDataTest {

    @Test
    public void doorListRefusalAndNoReply() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
        // The finally block clears the host property and stops the server even when an assertion
        // fails; stop is also called inside the try block for the no-reply step.
        try {
            DoorServer.reset();
            // This user has two doors, 9001 and 9002, in that order.
            DoorServer.addUser("13800000001", "8001", "sip-secret", "127.0.0.1", "5060", "9001", "9002");
            YKOneInterface platform = YKOneInterface.Create(RuntimeEnvironment.getApplication(), "10000");

            RespondOpenDoorGrant doors = new RespondOpenDoorGrant(platform.queryLadderList("13800000001"));
            assertTrue(doors.isSuccessful());
            assertEquals(2, doors.getOpenDoorNum().size());
            // For each door, both sip and ladrname hold the door number.
            assertEquals("9002", doors.getOpenDoorNum().get(1).sip);
            assertEquals("9002", doors.getOpenDoorNum().get(1).ladrname);

            RespondOpenDoorGrant refused = new RespondOpenDoorGrant(platform.queryLadderList("13900000000"));
            assertFalse(refused.isSuccessful());
            // An unknown user gives state 1 with the platform's message, and an empty door list
            // rather than null.
            assertEquals(1, refused.getState());
            assertEquals("用户不存在", refused.getMessage());
            assertTrue(refused.getOpenDoorNum().isEmpty());

            // With the server stopped, the request gets no reply, and the wrapper reports state
            // 101 with its timeout message.
            server.stop();
            RespondOpenDoorGrant noReply = new RespondOpenDoorGrant(platform.queryLadderList("13800000001"));
            assertEquals(101, noReply.getState());
            assertEquals("请求超时", noReply.getMessage());
        } finally {
            System.clearProperty(ServerHost.KEY);
            server.stop();
        }
    }

    @Test
    public void sipUserWithAPasswordNotEncryptedHasNone() {
        SipUser user = new SipUser();
        user.setSipPwd("plain");
        user.setSipProxAddr("10.0.0.5");
        user.setSipPort("5060");
        // A password that is not in encrypted form decodes to null, and getIp joins the proxy
        // address and port with a colon.
        assertNull(user.getDecodeSipPwd());
        assertEquals("10.0.0.5:5060", user.getIp());
    }

    @Test
    public void deviceEntryKeepsTheFieldsBeforeABadOne() {
        DeviceInfo device = new DeviceInfo();
        // fwVersion "new" is not a number, so the fields read before it are kept and fwVersion
        // stays 0.
        device.initWithJson("{\"deviceId\":\"D1\",\"key\":\"k1\",\"mac\":\"AA:01\",\"deviceName\":\"东门\",\"fwVersion\":\"new\"}");
        assertEquals("AA:01", device.getMac());
        assertEquals("东门", device.getName());
        assertEquals(0, device.getFwVersion());

        DeviceInfo broken = new DeviceInfo();
        // Input that is not JSON leaves every field unset, but the raw text is still kept as the
        // entry's data.
        broken.initWithJson("not json");
        assertNull(broken.getMac());
        assertEquals("not json", broken.getJsonData());
    }

    @Test
    public void scannedLocksAreTheSameByMac() {
        TempLock a = new TempLock();
        a.setMac("AA:01");
        a.setKey("k1");
        TempLock b = new TempLock();
        b.setMac("AA:01");
        TempLock none = new TempLock();
        TempLock none2 = new TempLock();
        // Equality goes by mac alone: a and b differ in key yet are equal, two locks without a mac
        // are equal, and a String is never equal to a lock.
        assertEquals(a, b);
        assertNotEquals(a, none);
        assertEquals(none, none2);
        assertNotEquals(a, "AA:01");
    }
}
