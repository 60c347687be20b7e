/*
 * Checks the app-update flow against a local BackendServer whose address reaches the code through
 * the ServerHost system property. setUp also fixes the installed version at 1.0.0, maps the apk
 * extension to the package MIME type and empties FileProvider's root cache, so each test resolves
 * content URIs against its own cache directory. The tests cover the log-in version check, which
 * offers only a newer release, and the VersionUpdateDialog download ending in an installer intent.
 * They also cover a failed and a cancelled download, and the hand-over to VersionService, which
 * reports progress by broadcast and by notification. waitFor drains the main looper while network
 * threads finish.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.talvifen.library.R;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at log-in, the update dialog's download and the installer, and the background download
 * (VersionService), against the back-end stand-in through the server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class VersionUpdateTest {

    /**
     * The MIME type that the installer intent must carry for an APK.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final BackendServer server = new BackendServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reads back for the property.
        server.start(0);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the installed versionName the check compares against, so a latest version of
        // 1.0.0 produces no offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", APK_TYPE);
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO");
        SPManager.getInstance(app).put("isCheckVersion", false);
        // Robolectric keeps static state, and each test has its own cache dir: forget the roots FileProvider read
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map in FileProvider, hence the reflection and the null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Clearing the property and stopping the server keeps the next test from reaching this
        // test's port.
        System.clearProperty(ServerHost.KEY);
        server.stop();
    }

    /**
     * Waits up to 10 seconds, draining the main looper every 10 ms so that results posted from
     * worker threads are delivered. It then asserts the condition instead of returning quietly on
     * a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Downloads land at apk/community-<version>.apk under the external cache directory.
     */
    private File apk(String version) {
        return new File(app.getExternalCacheDir(), "apk/community-" + version + ".apk");
    }

    /**
     * The installer is an ACTION_VIEW on a FileProvider content URI with read permission granted.
     * It points at a complete 64 KiB file whose first bytes name the version.
     */
    private void assertInstaller(Intent intent, String version) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        assertEquals("content://com.example.community.fileprovider/external_cache/apk/community-" + version + ".apk",
                intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] bytes = Files.readAllBytes(apk(version).toPath());
        assertEquals(64 * 1024, bytes.length);
        assertTrue(new String(bytes, 0, 20, "UTF-8").startsWith("PK community " + version));
    }

    @Test
    public void logInOffersANewerVersionOnlyAndDownloadsItIntoTheInstaller() throws Exception {
        // The latest version equals the installed 1.0.0, so no offer may appear.
        server.setLatestVersion("1.0.0", "");
        Robolectric.buildActivity(LoginActivity.class).setup();
        CountDownLatch checked = new CountDownLatch(1);
        // AsyncTask's serial executor runs its tasks one after another, so this latch task runs
        // only after the check's task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // runs once the check's task is done
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        server.setLatestVersion("1.2.0", "修复若干问题"); // published after the first check
        app.onCreate(); // a later start
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second check finds 1.2.0 newer than 1.0.0 and shows the offer with the published
        // notes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.2.0", text(offer, R.id.tv_title));
        assertEquals("修复若干问题", text(offer, R.id.tv_message));

        offer.findViewById(R.id.btn_ok).performClick(); // 立即更新
        // Confirming replaces the offer with the progress dialog, which closes itself after the
        // download reaches 100%.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在更新", text(progress, R.id.tv_title));
        waitFor(() -> !progress.isShowing());
        assertEquals("下载进度：100.0%", text(progress, R.id.tv_progress));
        assertInstaller(shadowOf(login).getNextStartedActivity(), "1.2.0");
    }

    @Test
    public void failedDownloadShowsItsMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No release 0.9 was published in this test, so the download fails: one toast, the dialog
        // closed and no installer started.
        new VersionUpdateDialog(activity, "https://api.example/community/version/download/community-0.9.apk").show();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadOpensNoInstaller() throws Exception {
        server.setLatestVersion("1.3.0", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionUpdateDialog(activity, "https://api.example/community/version/download/community-1.3.0.apk").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the download goes on, but its completion must not start
        // the installer.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        waitFor(() -> apk("1.3.0").length() == 64 * 1024); // the download goes on to its end
        Thread.sleep(500); // and its result reaches the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadInBackgroundHandsOverToVersionServiceWithNotificationAndBroadcasts() throws Exception {
        server.setLatestVersion("1.3.0", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionUpdateDialog(activity, "https://api.example/community/version/download/community-1.3.0.apk").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing this dialog's ok button closes the dialog and starts VersionService with
        // isLoadBackground true.
        assertEquals("后台下载", text(dialog, R.id.btn_ok));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(VersionService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isLoadBackground", false));
        waitFor(() -> apk("1.3.0").length() == 64 * 1024); // the dialog's own download, no longer shown

        List<Float> progress = new ArrayList<>();
        List<String> notified = new ArrayList<>();
        int[] resultCode = {-1};
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Collects the progress values and the latest resultCode from the updateApp broadcasts.
        // While resultCode is 1 it also records the text of notification 2, inflated from its
        // RemoteViews.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("progress")) progress.add(intent.getFloatExtra("progress", 0));
                resultCode[0] = intent.getIntExtra("resultCode", resultCode[0]);
                Notification n = shadowOf(nm).getNotification(2);
                if (resultCode[0] == 1 && n != null) {
                    TextView v = n.contentView.apply(app, new FrameLayout(app)).findViewById(
                            com.talvifen.mPaaSDemo.launcher.R.id.n_text);
                    notified.add(v.getText().toString());
                }
            }
        }, new IntentFilter("updateApp"), Context.RECEIVER_EXPORTED);
        // The service is created and started by hand with the captured intent, since starting it
        // from the dialog only records the intent.
        Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);

        // The download is done when resultCode has reached 1 and notification 2 has been removed.
        waitFor(() -> resultCode[0] == 1 && shadowOf(nm).getNotification(2) == null);
        assertEquals(100f, progress.get(progress.size() - 1), 0f);
        // Exactly one notification text was seen while resultCode was 1, and it shows 100%.
        assertEquals("[当前进度：100%]", notified.toString());
        assertInstaller(shadowOf(activity).getNextStartedActivity(), "1.3.0");
        assertNull(shadowOf(activity).getNextStartedActivity()); // the dialog opened nothing
    }
}
