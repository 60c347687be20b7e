/*
 * Checks vendor push registration after a real log-in against the stub back end. The device's push
 * id goes into SP channel_id and is bound to the member with a channel style. MiPush is used by
 * default, HMS on a HUAWEI device. The test polls the back end's bound devices until binding
 * completes and until log-out empties them again.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.push.huawei.HWPushUtil;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Vendor push started after log-in (PublicUtil.doLogin → PushUtils.startPushService): the push id
 * is stored and the device bound at the back end's MQTT proxy; log-out unbinds it.
 */
public class PushStartTest extends PushTestSupport {

    @Test
    public void miPushRegistrationIsStoredAndBindsTheDeviceUntilLogOut() throws Exception {
        startBackend();
        // The member id returned here is the key for looking up the devices the back end has
        // bound.
        final String memberId = backend.addMember("13600000001", "secret66", "钱七", "qi").id;

        logIn("13600000001", "secret66");
        waitUntil("device bound", () -> !backend.getBoundDevices(memberId).isEmpty());
        // The push id the app stored must be the only bound device, with mi_touchuan as its style.
        String regId = SPManager.getInstance(app).get("channel_id", "");
        assertEquals(Collections.singletonMap(regId, "mi_touchuan"), backend.getBoundDevices(memberId));
        assertEquals("mi_touchuan", SPManager.getInstance(app).get("channel_style", ""));

        PublicUtil.doLogout(app);
        waitUntil("device unbound", () -> backend.getBoundDevices(memberId).isEmpty());
    }

    @Test
    public void aHuaweiDeviceTakesHmsAndIsBoundWithItsPushToken() throws Exception {
        // Set before log-in, so the push start chooses HMS.
        ShadowBuild.setManufacturer("HUAWEI");
        startBackend();
        final String memberId = backend.addMember("13600000002", "secret66", "孙八", "ba").id;

        logIn("13600000002", "secret66");
        waitUntil("device bound", () -> !backend.getBoundDevices(memberId).isEmpty());
        // The bound key, and channel_id, must equal the HMS token for the app id.
        String token = HmsInstanceId.getInstance(app).getToken(HWPushUtil.HW_APP_ID, "HCM");
        assertEquals(Collections.singletonMap(token, "hw_touchuan"), backend.getBoundDevices(memberId));
        assertEquals(token, SPManager.getInstance(app).get("channel_id", ""));
        // No regId in the MiPush preferences file named mipush_standin, so MiPush was not
        // registered alongside HMS.
        assertFalse(app.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).contains("regId"));
    }
}
