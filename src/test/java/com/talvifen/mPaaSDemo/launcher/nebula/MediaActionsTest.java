/*
 * Drives the page's takePhoto, setRecordAudio and speechTranscriber bridge actions end to end
 * under Robolectric. Each test calls an action through the harness's bridge, then plays the user
 * and the system: it clicks the choice sheet, delivers activity results, feeds a fake microphone
 * or fires recognizer callbacks by hand. Answers are read back from the bridge's result list.
 * Where one test makes several calls on the same page, it reads each answer by its position in
 * that list. Each test gets a fresh page from the @Before method.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.provider.H5ResProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.kingold.community.R;
import com.talvifen.library.util.FileUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.camera.QPIMediaActivity;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page's media and file actions through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class MediaActionsTest {
    /**
     * Created anew before every test; its activity, app and bridge are what each test works
     * through.
     */
    private H5PageHarness page;

    @Before
    public void openPage() throws Exception {
        page = new H5PageHarness();
    }

    /**
     * Writes a real 640x480 JPEG into the app's file directory and returns it, so the path put in
     * the result intent points at an actual image.
     */
    private File photo(String name) throws Exception {
        File file = new File(PublicUtil.getAppFile(page.activity), name);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void takePhotoSheetOpensCameraOrAlbumAndAnswersTheFiles() throws Exception {
        // Camera and album are both enabled, so takePhoto first shows a sheet with the two choices
        // instead of starting either one directly.
        String both = "{\"enabledcamera\":true,\"enabledphoto\":true,\"mediatype\":3}";
        page.bridge.call("takePhoto", both, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout items = sheet.findViewById(R.id.lLayout_content);
        // The first item of the sheet is the camera; clicking it starts the capture activity for a
        // result.
        items.getChildAt(0).performClick();

        ShadowActivity h5 = shadowOf(page.activity);
        ShadowActivity.IntentForResult camera = h5.getNextStartedActivityForResult();
        assertEquals(QPIMediaActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The mediatype from the request reaches the capture activity as its mediaType extra.
        assertEquals(3, camera.intent.getIntExtra("mediaType", 0));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("shot.jpg").getPath());
        // Hands back the capture result as that activity would, with a file type extra and the
        // photo paths under PHOTOS_KEY.
        h5.receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileType", 274).putStringArrayListExtra("PHOTOS_KEY", photos));
        // Each file in the answer gets a full-size url on the app-file host, made from its file
        // name, and a separate thumbnail url on the same host; the JPEG is reported with mediaType
        // 1.
        JSONObject shot = page.awaitResult(0).getJSONArray("data").getJSONObject(0);
        assertEquals("1", shot.getString("mediaType"));
        assertEquals("http://appfile.example/shot.jpg", shot.getString("bigimageUrl"));
        assertTrue(shot.getString("imageUrl").startsWith("http://appfile.example/"));

        // This is the second call on the same page, so its answer is the second bridge result,
        // read at index 1 below.
        page.bridge.call("takePhoto", both, null);
        items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        // The second item is the album, which opens a GET_CONTENT picker instead of the capture
        // activity.
        items.getChildAt(1).performClick();
        ShadowActivity.IntentForResult album = h5.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // An empty mp4 is enough, because the test checks only the type reported and the
        // thumbnail, not the clip's content.
        File clip = new File(page.app.getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        h5.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        JSONObject picked = page.awaitResult(1).getJSONArray("data").getJSONObject(0);
        assertEquals("2", picked.getString("mediaType"));
        // the thumbnail is the icon the container's resource provider serves
        H5ResProvider res = (H5ResProvider) H5Utils.getProvider(H5ResProvider.class.getName());
        // The provider must both know the returned url and serve exactly the bytes of the bundled
        // video icon asset, compared byte for byte.
        assertTrue(res.contains(picked.getString("imageUrl")));
        assertArrayEquals(FileUtil.readInputStream(page.app.getAssets().open("www/icon_video.png")),
                FileUtil.readInputStream(res.getResource(picked.getString("imageUrl"))));
    }

    @Test
    public void cancelledCameraOrAlbumAnswersFailure() throws Exception {
        String both = "{\"enabledcamera\":true,\"enabledphoto\":true,\"mediatype\":3}";
        ShadowActivity h5 = shadowOf(page.activity);
        page.bridge.call("takePhoto", both, null);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        // Cancelling the camera returns RESULT_CANCELED with no data intent, and the action must
        // still answer, with resultCode -1.
        h5.receiveResult(h5.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("-1", page.awaitResult(0).getString("resultCode"));

        page.bridge.call("takePhoto", both, null);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
        Intent album = h5.getNextStartedActivityForResult().intent;
        // photos and videos: any type, narrowed by the list
        assertEquals("*/*", album.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, album.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Cancelling the album answers with the same failure code.
        h5.receiveResult(album, Activity.RESULT_CANCELED, null);
        assertEquals("-1", page.awaitResult(1).getString("resultCode"));
        // Exactly two answers: one for each cancelled pick and none from the sheet itself.
        assertEquals(2, page.bridge.getResults().size());
    }

    @Test
    public void videoPageAnswersItsClipOrThePhotosTakenThere() throws Exception {
        // Only the camera is enabled, so no sheet appears and the capture activity starts at once.
        String video = "{\"enabledcamera\":true,\"mediatype\":2}";
        page.bridge.call("takePhoto", video, null);
        ShadowActivity h5 = shadowOf(page.activity);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("onvideo.jpg").getPath());
        // Photos taken from the video screen come back like camera photos, under PHOTOS_KEY.
        h5.receiveResult(h5.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("fileType", 275).putStringArrayListExtra("PHOTOS_KEY", photos));
        assertEquals("http://appfile.example/onvideo.jpg",
                page.awaitResult(0).getJSONArray("data").getJSONObject(0).getString("bigimageUrl"));

        page.bridge.call("takePhoto", video, null);
        // The clip is never written to disk; the test expects the answer from its path under
        // mediapath alone.
        File clip = new File(PublicUtil.getAppFile(page.activity), "clip.mp4");
        h5.receiveResult(h5.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("fileType", 275).putExtra("mediapath", clip.getPath()));
        // When the result carries mediapath instead of PHOTOS_KEY, the answer points at that file
        // and reports mediaType 2.
        JSONObject recorded = page.awaitResult(1).getJSONArray("data").getJSONObject(0);
        assertEquals("http://appfile.example/clip.mp4", recorded.getString("bigimageUrl"));
        assertEquals("2", recorded.getString("mediaType"));
    }

    @Test
    public void recordAudioStartInfoEndThenPlayPauseStop() throws Exception {
        // Collects the shadow of every MediaPlayer created, so its state can be checked after the
        // play, pause and stop calls.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The microphone: 20 ms of a quiet tone per read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The sleep makes each read take real time, so the recording's length grows while
                // the test waits.
                SystemClock.sleep(20);
                for (int i = offset; i < offset + size; i++) {
                    // Alternating 0 and 8 bytes give a signal that is not silent, which the volume
                    // check below needs.
                    data[i] = (byte) (i % 2 == 0 ? 0 : 8);
                }
                return size;
            }
        });

        // Action type 1 starts recording, and the answer echoes that type with resultCode 0;
        // vibration is turned off for the test.
        JSONObject started = page.call("setRecordAudio", "{\"recordActionType\":\"1\",\"shouldVibarate\":false}");
        assertEquals("1", started.getString("type"));
        assertEquals("0", started.getString("resultCode"));
        // Lets the recorder run for 1.2 seconds of real time before type 3 asks for its progress.
        Thread.sleep(1200);
        JSONObject info = page.call("setRecordAudio", "{\"recordActionType\":\"3\"}").getJSONObject("data");
        assertTrue(Integer.parseInt(info.getString("volume")) > 0);
        assertTrue(Integer.parseInt(info.getString("audioTimeLength")) >= 2);

        // Type 2 ends the recording and answers with the saved file in data.
        JSONObject ended = page.call("setRecordAudio", "{\"recordActionType\":\"2\"}");
        assertEquals("2", ended.getString("type"));
        assertEquals("0", ended.getString("resultCode"));
        JSONObject file = ended.getJSONArray("data").getJSONObject(0);
        // After the recording has ended, type 3 still reports the final length, which must equal
        // the length stored with the file.
        String length = page.call("setRecordAudio", "{\"recordActionType\":\"3\"}").getJSONObject("data")
                .getString("audioTimeLength");
        assertEquals(length, file.getString("audioTimeLength"));
        // The file name is a page-side path that getPathByCordovaFile turns back into a filesystem
        // path; a WAV header is 44 bytes, so a longer file holds some audio.
        String wav = PublicUtil.getPathByCordovaFile(page.activity, file.getString("fileName"));
        assertTrue(wav.endsWith(".wav") && new File(wav).length() > 44);

        // Registers the recording with the MediaPlayer shadow as a 5000 ms clip with no
        // preparation delay, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Type 4 plays the last recording, type 5 pauses it, and type 6 stops and releases the
        // player, which leaves it in END.
        assertEquals("0", page.call("setRecordAudio", "{\"recordActionType\":\"4\"}").getString("resultCode"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        page.call("setRecordAudio", "{\"recordActionType\":\"5\"}");
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        JSONObject stopped = page.call("setRecordAudio", "{\"recordActionType\":\"6\"}");
        assertEquals("6", stopped.getString("type"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void speechTranscriberNeedsARecognizerThenListensAndGivesTheText() throws Exception {
        // Type 4 asks whether speech recognition is available; with no recognition service
        // installed, the answer is the integer 2.
        JSONObject none = page.call("speechTranscriber", "{\"recordActionType\":\"4\"}");
        assertEquals(2, none.getIntValue("resultCode"));
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // A service that handles RecognitionService's interface makes recognition available to
        // SpeechRecognizer, after which type 4 answers 0.
        shadowOf(page.app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(page.app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        assertEquals("0", page.call("speechTranscriber", "{\"recordActionType\":\"4\"}").getString("resultCode"));

        // Type 1 starts listening, and the requested language must reach EXTRA_LANGUAGE in the
        // recognizer intent.
        assertEquals("0", page.call("speechTranscriber", "{\"recordActionType\":\"1\",\"language\":\"zh-CN\"}")
                .getString("resultCode"));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("zh-CN", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The RMS level and a partial result, fired by hand, are what type 3 reports as volume and
        // text while listening.
        recognizer.triggerOnRmsChanged(7f);
        recognizer.triggerOnPartialResults(texts("开门"));
        JSONObject info = page.call("speechTranscriber", "{\"recordActionType\":\"3\"}").getJSONObject("data");
        assertEquals("开门", info.getString("text"));
        // A level of 7f is reported as the string 7.
        assertEquals("7", info.getString("volume"));

        // Type 2 answers only once final results arrive, so the call goes straight to the bridge
        // and the test waits for the answer at the current result count.
        int n = page.bridge.getResults().size();
        page.bridge.call("speechTranscriber", "{\"recordActionType\":\"2\"}", null);
        recognizer.triggerOnResults(texts("开一下门"));
        JSONObject ended = page.awaitResult(n);
        assertEquals("2", ended.getString("type"));
        assertEquals("0", ended.getString("resultCode"));
        // In later type 3 reports, the final text replaces the partial one.
        assertEquals("开一下门", page.call("speechTranscriber", "{\"recordActionType\":\"3\"}")
                .getJSONObject("data").getString("text"));
    }

    /**
     * Builds the bundle a recognizer delivers: a one-item list of texts under RESULTS_RECOGNITION.
     */
    private static Bundle texts(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }
}
