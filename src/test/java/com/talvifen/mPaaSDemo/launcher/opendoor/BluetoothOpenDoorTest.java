/*
 * Drives openDoor with openType "npd" through DoorPage, with the Bluetooth adapter and GPS
 * provider switched on in setup. LopeAPI.setLocksInRange decides what each scan finds, and KEYS
 * lists two keys the page owns, matched to scanned locks by mac. Answers are read from the bridge
 * in order, so each test's answer numbers depend on which tap is answered first. One matching lock
 * opens with code "1". A tap made while an open is running gets "0" or "-5". Several matching
 * locks bring up a chooser. No locks gives "1008", no matching lock gives "-4", and a refused
 * permission gives "-7".
 */
package com.talvifen.mPaaSDemo.launcher.opendoor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.basic.AUHorizontalListView;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.LopeAPI;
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

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * openDoor with openType "npd": the page's keys, the Bluetooth scan and the lock opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class BluetoothOpenDoorTest {
    /**
     * Both keys give fwVersion 1; the answer instead reports the firmware of the scanned lock.
     */
    private static final String KEYS = "{\"openType\":\"npd\",\"keys\":["
            + "{\"deviceId\":\"D1\",\"key\":\"k1\",\"mac\":\"AA:01\",\"deviceName\":\"东门\",\"address\":\"1栋\",\"fwVersion\":1},"
            + "{\"deviceId\":\"D2\",\"key\":\"k2\",\"mac\":\"AA:02\",\"deviceName\":\"北门\",\"address\":\"2栋\",\"fwVersion\":1}]}";
    private final DoorPage page = new DoorPage();

    @Before
    public void setUp() throws Exception {
        page.open(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Bluetooth and location are switched on before any test taps, so the scan path is reached
        // rather than a prompt to enable them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) page.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Clears the host property and stops the server that open started.
        page.close();
    }

    /** The locks in range: mac, key, mac, key, ... (firmware 7). */
    private static void locksInRange(String... macKey) {
        // LinkedHashMap keeps the scan order given by the arguments.
        Map<Lock, String> locks = new LinkedHashMap<>();
        // Arguments are read in pairs, so an odd count throws at macKey[i + 1]. For example,
        // ("BB:09","x","AA:01","k1") yields locks named lock0 and lock2, each at -60.
        for (int i = 0; i < macKey.length; i += 2) {
            locks.put(new Lock(macKey[i], 7, "lock" + i, -60), macKey[i + 1]);
        }
        LopeAPI.setLocksInRange(locks);
    }

    @Test
    public void theOneLockInRangeOpensWhileASecondTapIsToldBusy() throws Exception {
        // BB:09 matches none of KEYS, so only AA:01 (D1) is usable, and the door opens without a
        // chooser.
        locksInRange("BB:09", "x", "AA:01", "k1");
        page.openDoor(KEYS);
        // A second tap while the first open is still running is answered at once, so its answer is
        // number 1.
        page.openDoor(KEYS);

        assertEquals("0", page.answer(1).getString("resultCode"));
        JSONObject answer = page.answer(2);
        assertEquals("1", answer.getString("resultCode"));
        JSONArray data = answer.getJSONArray("data");
        assertEquals(1, data.size());
        JSONObject door = data.getJSONObject(0);
        assertEquals("D1", door.getString("deviceId"));
        assertEquals("东门", door.getString("deviceName"));
        assertEquals("1栋", door.getString("address"));
        assertEquals("AA:01", door.getString("mac"));
        assertEquals("nuopudun", door.getString("deviceVendor"));
        // The firmware reported is 7 from the scanned lock, not the 1 in the page's key.
        assertEquals(7, door.getIntValue("npd_fwversion"));

        // An empty scan batch the radio delivers after the end is no second answer.
        LopeAPI.get().reportLateScan(Collections.<Lock>emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.bridge.getResults().size());
    }

    @Test
    public void aTapWithoutKeysDuringAnOpenIsAnsweredAloneAndTheOpenGoesOn() throws Exception {
        locksInRange("AA:01", "k1");
        page.openDoor(KEYS);
        // A tap with an empty key list is answered "-5" on its own, and the first open still
        // finishes as answer 2.
        page.openDoor("{\"openType\":\"npd\",\"keys\":[]}");

        assertEquals("-5", page.answer(1).getString("resultCode"));
        JSONObject answer = page.answer(2);
        assertEquals("1", answer.getString("resultCode"));
        assertEquals("D1", answer.getJSONArray("data").getJSONObject(0).getString("deviceId"));
    }

    @Test
    public void severalLocksInRangeAreOfferedAndTheTappedOneOpens() throws Exception {
        locksInRange("AA:01", "k1", "AA:02", "k2");
        page.openDoor(KEYS);
        // Two matching locks make the program show a chooser popup instead of opening one lock.
        DoorPage.waitFor("chooser", () -> shadowOf(page.app).getLatestPopupWindow() != null);

        PopupWindow chooser = shadowOf(page.app).getLatestPopupWindow();
        AUHorizontalListView list = chooser.getContentView().findViewById(R.id.hlv_open_door);
        // Laying the list out creates its item views; without it the list would have no children
        // to count or tap.
        list.layout(0, 0, 1000, 400);
        assertEquals(2, list.getChildCount());
        assertEquals("北门", ((TextView) list.getChildAt(1).findViewById(R.id.tv_open_door_name)).getText().toString());
        // Tapping position 1 picks 北门, whose key is D2, so only D2 appears in the answer.
        list.performItemClick(list.getChildAt(1), 1, 1);

        JSONObject answer = page.answer(1);
        assertFalse(chooser.isShowing());
        assertEquals("1", answer.getString("resultCode"));
        assertEquals(1, answer.getJSONArray("data").size());
        assertEquals("D2", answer.getJSONArray("data").getJSONObject(0).getString("deviceId"));
        // After the chooser closes, the activity window is left fully opaque.
        assertEquals(1.0f, page.activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void noUsableLockAndARefusedPermissionAreAnswered() throws Exception {
        // No locks in range at all gives "1008" with the not-found message.
        locksInRange();
        page.openDoor(KEYS);
        JSONObject answer = page.answer(1);
        assertEquals("1008", answer.getString("resultCode"));
        assertEquals("未发现蓝牙设备", answer.getString("msg"));

        // Locks in range, but none of the page's: the page gets what was seen.
        locksInRange("BB:09", "x");
        page.openDoor(KEYS);
        answer = page.answer(2);
        assertEquals("-4", answer.getString("resultCode"));
        // The locks that were seen come back nested under data.data.scanDevices, with fwVersion as
        // a string.
        JSONObject seen = answer.getJSONObject("data").getJSONObject("data").getJSONArray("scanDevices").getJSONObject(0);
        assertEquals("BB:09", seen.getString("mac"));
        assertEquals("7", seen.getString("fwVersion"));

        // With fine location denied, the tap starts the permission activity, and answering it with
        // DENIED makes the program reply "-7".
        shadowOf(page.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.openDoor(KEYS);
        PermissionUtils.PermissionActivity prompt = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class,
                shadowOf(page.app).getNextStartedActivity()).setup().get();
        prompt.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        answer = page.answer(3);
        assertEquals("-7", answer.getString("resultCode"));
        assertEquals(page.app.getString(R.string.ebei_operate_with_permission), answer.getString("msg"));
        // Three taps give exactly three answers, so none of them was answered twice.
        assertEquals(3, page.bridge.getResults().size());
    }
}
