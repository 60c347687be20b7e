/*
 * Robolectric tests of the H5 page's device and permission bridge actions. Each test opens a page
 * through H5PageOpener and sets device state with Robolectric shadows: granted and denied
 * permissions, the GPS provider, notifications, the active network, the Bluetooth adapter, package
 * info and cache files. It then calls an action by name and checks resultCode and the other fields
 * of the returned JSON, or the settings intent the action started. The cache actions go through
 * callAndWait, while the others use call. Actions that answer later are read back through the
 * opener's bridge or its activity controller.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page's questions about permissions and the device, and the settings screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class DeviceTest {
    /**
     * JUnit creates a new instance for each test method, so every test opens its own page through
     * a fresh opener.
     */
    private final H5PageOpener opener = new H5PageOpener();
    private Application app;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        opener.open();
    }

    /**
     * Switches only the GPS provider on the shadow LocationManager; other location providers keep
     * their state.
     */
    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Each call takes the next intent started from the application and removes it from the queue,
     * so calls must follow the order in which the actions started screens.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void permissionStatusAnswersGrantedRefusedOrGpsOff() {
        // The same refusal string is expected both for a denied album permission and for location
        // with GPS off.
        String refused = app.getString(R.string.ebei_operate_with_permission);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Denying both storage permissions is what makes getAlbumStatus answer "2" below, while
        // the microphone and location grants give "0".
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals("0", opener.call("getMicroStatus", null).getString("resultCode"));
        JSONObject album = opener.call("getAlbumStatus", null);
        assertEquals("2", album.getString("resultCode"));
        assertEquals(refused, album.getString("msg"));
        gps(true);
        assertEquals("0", opener.call("getLocationStatus", null).getString("resultCode"));
        // With the permissions still granted, turning GPS off alone changes the answer from "0" to
        // "-1".
        gps(false);
        JSONObject location = opener.call("getLocationStatus", null);
        assertEquals("-1", location.getString("resultCode"));
        assertEquals(refused, location.getString("msg"));
    }

    @Test
    public void locationPermissionWithGpsOffAsksForTheGpsSettingAndAnswersOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps(false);

        // With GPS off the action gives no immediate result; it shows a dialog asking the user to
        // turn GPS on.
        assertNull(opener.call("getLocationPermission", null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("点击打开GPS", shadowOf(dialog).getMessage().toString());
        // Clicking the positive button and idling the looper lets the page's activity start the
        // location settings screen for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The settings screen is started for a result from the page's activity, not from the
        // application, so it is read from the controller's activity shadow.
        Intent settings = shadowOf(opener.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        gps(true);
        // Result code 0 (RESULT_CANCELED) is delivered after GPS has been turned on. The pending
        // call is expected to answer "1" anyway, so the answer comes from the GPS state, not from
        // the result code.
        shadowOf(opener.controller.get()).receiveResult(settings, 0, null);

        assertEquals("1", opener.bridge().getLastResult().getString("resultCode"));
        // Once GPS is on, a fresh call answers "1" at once, without a dialog.
        assertEquals("1", opener.call("getLocationPermission", null).getString("resultCode"));
    }

    @Test
    public void settingsScreensOpenForPermissionsNotificationsAndBluetooth() {
        // Opens the app's details screen, addressed by a package: URI built from this app's own
        // package name.
        assertEquals("0", opener.call("setPermission", null).getString("resultCode"));
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // This action and setBluetooth give no result to the page; they only start their settings
        // screens, which are read from the queue in call order.
        assertNull(opener.call("goSetNotification", null));
        Intent notification = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(app.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        assertNull(opener.call("setBluetooth", null));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void deviceStateNotificationsNetworkBluetoothAndVersion() throws Exception {
        // Robolectric's NotificationManager reports notifications as enabled until the shadow
        // turns them off.
        assertTrue(opener.call("isNotificationEnabled", null).getBoolean("isEnabled"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(opener.call("isNotificationEnabled", null).getBoolean("isEnabled"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network gives resultCode "1" and status 1. With no active
        // network, status is 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject network = opener.call("getNetworkType", null);
        assertEquals("1", network.getString("resultCode"));
        assertEquals(1, (int) network.getInteger("status"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, (int) opener.call("getNetworkType", null).getInteger("status"));

        // The default adapter starts disabled, which gives "2"; enabling it through its shadow
        // gives "0".
        assertEquals("2", opener.call("getBluetoothStatus", null).getString("resultCode"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("0", opener.call("getBluetoothStatus", null).getString("resultCode"));

        // The version name is set directly on the shadow's package info. The build field is
        // expected to be the empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.0";
        JSONObject version = opener.call("getAppVersion", null);
        assertEquals("1", version.getString("resultCode"));
        assertEquals("2.1.0", version.getString("version"));
        assertEquals("", version.getString("build"));
    }

    @Test
    public void appCacheIsMeasuredAndCleared() throws Exception {
        // External storage is mounted so that getExternalCacheDir is available and counted with
        // the internal cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing first removes whatever the page left while opening, so the measured size starts
        // at exactly 0.
        assertEquals("1", opener.callAndWait("clearAppCache", null).getString("resultCode"));
        assertEquals(0L, (long) opener.callAndWait("getAppCache", null).getLong("cacheSize"));

        write(new File(app.getCacheDir(), "pages/a.bin"), 100);
        write(new File(app.getExternalCacheDir(), "b.bin"), 50);
        // The size adds up files in subfolders and in both cache folders: 100 bytes in
        // cacheDir/pages plus 50 in the external cache gives 150.
        assertEquals(150L, (long) opener.callAndWait("getAppCache", null).getLong("cacheSize"));

        opener.callAndWait("clearAppCache", null);
        assertFalse(new File(app.getCacheDir(), "pages/a.bin").exists());
        // Clearing deletes the files in both cache folders, including the one inside a subfolder.
        assertFalse(new File(app.getExternalCacheDir(), "b.bin").exists());
    }

    /**
     * Creates missing parent folders (such as pages/) and writes size zero bytes, so the file's
     * length equals size.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
