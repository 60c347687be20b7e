/*
 * Exercises AudioUtil's recorder end to end under Robolectric. A ShadowAudioRecord source gives a
 * fixed byte pattern only while RECORD_AUDIO is granted. Every result comes through one
 * OnLoadFinishListener that appends it to answers, and await waits for the numbered answer. The
 * main test checks the start reply, the vibration and the live info, reads the file headers for
 * the FLAC conversion and the WAV rate of 8000 or 16000 Hz, then drives the MediaPlayer shadow
 * through play, pause and stop. The refusal test walks through the permission prompt and the
 * settings dialog.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.camera.CameraTestSupport;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's recorder (setRecordAudio) as MyJSApiPlugin drives AudioUtil: start after the
 * microphone check, with vibration and a sample rate; info while recording; end with the WAV kept
 * or converted; playback; and a start the user refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class AudioUtilTest {
    /**
     * Every reply, success value or error, is kept in the order received, so the n-th reply sits
     * at index n-1.
     */
    private final List<Object> answers = new ArrayList<>();
    private final OnLoadFinishListener listener = new OnLoadFinishListener() {
        @Override
        public void onSuccess(Object result) {
            answers.add(result);
        }

        @Override
        public void onFailure(EbeiErrorCode error) {
            answers.add(error);
        }
    };
    private Application app;
    private Activity page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraTestSupport.freshActivityStack(app);
        // The microphone: a quiet tone, 20 ms a read, but only while the app may record.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A refused permission yields zero bytes, so a denied microphone reads as silence
                // rather than failing the read.
                if (app.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return 0;
                }
                try {
                    // Each read takes 20 ms of real time, so the recorded length grows with the
                    // test's one-second wait.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Alternating 0 and 8 bytes give non-zero samples, so the reported volume is above
                // zero.
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (i % 2 == 0 ? 0 : 8);
                }
                return size;
            }
        });
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls through CameraTestSupport.waitFor until at least count replies have arrived, then
     * returns the count-th one; count starts at 1.
     */
    private Object await(int count) throws Exception {
        CameraTestSupport.waitFor("answer " + count, () -> answers.size() >= count);
        return answers.get(count - 1);
    }

    /**
     * Reads a four-byte little-endian int: readInt is big-endian, so reverseBytes swaps the order.
     * In a WAV header offset 24 holds the sample rate and offset 40 the data size.
     */
    private static int intAt(File file, int offset) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            return Integer.reverseBytes(in.readInt());
        }
    }

    @Test
    public void recordingWithVibrationAndRateIsConvertedOrKeptAsWav() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioUtil audio = AudioUtil.getInstance();

        // recordFormateType "1" leads to the FLAC file checked below, and recordRate sets 8000 Hz
        // in place of the default.
        audio.startRecordAudio(page, JSON.parseObject("{\"recordRate\":\"8000\",\"shouldVibarate\":true,\"recordFormateType\":\"1\"}"), listener);
        // The start reply is a JSON string with type "1" and resultCode "0".
        JSONObject started = JSON.parseObject((String) await(1));
        assertEquals("1", started.getString("type"));
        assertEquals("0", started.getString("resultCode"));
        // A vibration pattern is a wait and then an on time, here 10 ms and 40 ms.
        assertArrayEquals(new long[]{10, 40}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // After more than a second of 20 ms reads, the info reply has type "3", a positive volume
        // and an audioTimeLength of at least 2.
        Thread.sleep(1100);
        JSONObject info = audio.getAudioInfo();
        assertEquals("3", info.getString("type"));
        assertTrue(Integer.parseInt(info.getJSONObject("data").getString("volume")) > 0);
        assertTrue(Integer.parseInt(info.getJSONObject("data").getString("audioTimeLength")) >= 2);

        audio.endRecordAudio(page, new JSONObject(), listener);
        // The end reply is an Intent rather than a JSON string, and it carries fileType 276 for
        // the converted result.
        Intent ended = (Intent) await(2);
        assertEquals("endRecordAudio", ended.getAction());
        assertEquals(276, ended.getIntExtra("fileType", 0));
        File flac = new File(ended.getStringExtra("mediapath"));
        assertTrue(flac.getPath().startsWith(PublicUtil.getAppFile(page) + "/") && flac.getPath().endsWith(".flac"));
        assertEquals(0x43614c66, intAt(flac, 0)); // "fLaC"
        // The WAV is kept next to the FLAC under the same name, and its header holds the 8000 Hz
        // rate and a non-zero data size.
        File wav = new File(flac.getPath().replace(".flac", ".wav"));
        assertEquals(8000, intAt(wav, 24));
        assertTrue(intAt(wav, 40) > 0);

        // No format, no rate: the WAV itself at the default 16000 Hz.
        audio.startRecordAudio(page, JSON.parseObject("{\"shouldVibarate\":false}"), listener);
        // await(3) is the second recording's start reply, because replies keep counting on the
        // same list.
        await(3);
        audio.endRecordAudio(page, new JSONObject(), listener);
        File kept = new File(((Intent) await(4)).getStringExtra("mediapath"));
        assertTrue(kept.getPath().endsWith(".wav"));
        assertEquals(16000, intAt(kept, 24));

        // Playback of the last recording.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer shadow is recorded as it is created, so the player AudioUtil makes
        // itself can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Robolectric's MediaPlayer needs media info registered for a data source before it can be
        // prepared: here 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio.playAudio();
        assertEquals(DataSource.toDataSource(kept.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        audio.pauseAudio();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        // After stopAudio the player's shadow reports END, the state of a released player, rather
        // than STOPPED.
        audio.stopAudio();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void startWithEmptyOptionsRecordsWithoutVibrating() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioUtil audio = AudioUtil.getInstance();

        // With an empty options object there is no vibration, and the recording comes back as a
        // WAV file.
        audio.startRecordAudio(page, new JSONObject(), listener);
        assertEquals("0", JSON.parseObject((String) await(1)).getString("resultCode"));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        audio.endRecordAudio(page, new JSONObject(), listener);
        assertTrue(((Intent) await(2)).getStringExtra("mediapath").endsWith(".wav"));
    }

    @Test
    public void startRefusedByTheUserAnswersNoPermissionAndOffersTheSettings() throws Exception {
        // With the microphone denied, the start goes through the PermissionUtils prompt activity.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        AudioUtil.getInstance().startRecordAudio(page, JSON.parseObject("{\"shouldVibarate\":false}"), listener);
        Activity prompt = CameraTestSupport.openStarted(PermissionUtils.PermissionActivity.class);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(prompt).getLastRequestedPermission().requestedPermissions[0]);
        // Answering the prompt with a refusal fails the start with error code 1, and the error
        // message is the JSON reply of type 1.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        EbeiErrorCode error = (EbeiErrorCode) await(1);
        assertEquals(1, error.getErrorCode());
        JSONObject answer = JSON.parseObject(error.getErrorMsg());
        assertEquals("1", answer.getString("type"));
        assertEquals(1, (int) answer.getInteger("resultCode"));
        assertEquals("没有权限", answer.getString("message"));

        // Besides the failure, a dialog offers the settings, and its positive button starts the
        // application details screen for this package.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("如果您拒绝麦克风权限，将无法正常使用此应用", shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Permission request intents started along the way are skipped until the settings intent
        // is reached.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(opened.getAction())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
    }
}
