/*
 * Checks two SDK classes under Robolectric, each through its own public side effects. DbHelper is
 * initialised with the application, must return one shared instance, and must create its tables
 * with the exact _lock column order. BleAdvertiser reports whether BLE advertising is possible
 * through the eventListener of the LiftController it is given. It reports the start result the
 * same way. Each event is recorded as "code:value", so both order and values are compared as plain
 * strings.
 */
package com.galsatix.media.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.sdk.database.DbHelper;
import com.dranoto.smartlife.sdk.device.lift.LiftController;
import com.dranoto.smartlife.sdk.lift.BleAdvertiser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two Lope SDK classes of the project: its local database and the lift BLE advertiser check.
 */
@RunWith(RobolectricTestRunner.class)
public class LopeSdkTest {

    @Test
    public void dbHelperCreatesItsTables() {
        DbHelper.init(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        assertSame(DbHelper.getInstance(), DbHelper.getInstance());
        List<String> tables = new ArrayList<>();
        // The table names come from sqlite_master. containsAll allows tables beyond the four named
        // ones.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"})) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("_access", "_app_info", "_lock", "black_cards")));
        // The list comparison fixes both the names and the order of every _lock column.
        try (Cursor c = db.rawQuery("SELECT * FROM _lock", null)) {
            assertEquals(Arrays.asList("lock_id", "fw_version", "dev_type", "dev_id", "type", "vendor", "mac", "_desc", "_key", "expire"),
                    Arrays.asList(c.getColumnNames()));
        }
    }

    @Test
    public void bleAdvertiserReportsWhetherItCanAdvertise() {
        final List<String> events = new ArrayList<>();
        LiftController lift = new LiftController();
        lift.eventListener = (code, value) -> events.add(code + ":" + value);

        // With the adapter disabled the check returns false and emits exactly one event: code 2603
        // with value 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(new BleAdvertiser(lift).checkAdvertiseAvailable());
        assertEquals(Arrays.asList("2603:1"), events);

        events.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleAdvertiser advertiser = new BleAdvertiser(lift);
        assertTrue(advertiser.checkAdvertiseAvailable());
        // The callback is invoked directly in place of the platform. A start failure must emit
        // 2603 with the error code as its value, and a success must emit 2602 with 0, in that
        // order.
        advertiser.callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS);
        advertiser.callback.onStartSuccess(null);
        assertEquals(Arrays.asList("2603:" + AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS, "2602:0"), events);
    }
}
