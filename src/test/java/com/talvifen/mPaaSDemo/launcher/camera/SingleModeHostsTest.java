/*
 * Robolectric tests for the three single-mode capture hosts. Each host is started by an explicit
 * intent for its own class and checked to hide its bottom mode strip. It is then driven through a
 * capture with helpers from QPICameraFragmentTest and RecordingTest, and the test checks the path
 * it hands back. The WritingMediaRecorder shadow makes every started recording leave a file on
 * disk.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-page hosts, each started by its own intent: no mode strip, the same page and the same
 * result as on the capture screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class, shadows = WritingMediaRecorder.class)
public class SingleModeHostsTest {

    @Before
    public void setUp() {
        // Each test starts from the camera tests' shared setup in CameraTestSupport.
        CameraTestSupport.setUp();
    }

    /**
     * Builds and resumes the host, then drains the main looper so work posted during startup has
     * run. It fails unless view_bottom is GONE, and since every test opens its host through here,
     * each host is checked for the hidden strip.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.view_bottom).getVisibility());
        return activity;
    }

    @Test
    public void cameraHostReturnsTheUsedPhoto() throws Exception {
        QPICameraActivity camera = open(QPICameraActivity.class);
        QPIPicturePreviewActivity preview = QPICameraFragmentTest.shoot(camera);
        preview.findViewById(R.id.view_use).performClick();
        String photo = QPICameraFragmentTest.back(camera, preview, Activity.RESULT_OK);

        // Using the photo ends the host, so it must be finishing. Its result intent must hold
        // exactly one media path, the one that back returned.
        assertTrue(camera.isFinishing());
        List<String> photos = PublicUtil.getMediaPathsFromIntent(shadowOf(camera).getResultIntent());
        assertEquals(1, photos.size());
        assertEquals(photo, photos.get(0));
    }

    @Test
    public void videoHostReturnsTheClip() {
        VideoActviity video = open(VideoActviity.class);
        String clip = RecordingTest.recordVideo(video);
        video.findViewById(R.id.start).performClick();
        video.findViewById(R.id.use).performClick();
        assertEquals(clip, RecordingTest.returned(video, 275));
    }

    @Test
    public void voiceHostReturnsTheNote() {
        MediaRecorderActivity voice = open(MediaRecorderActivity.class);
        String note = RecordingTest.recordVoice(voice);
        voice.findViewById(R.id.use).performClick();
        assertEquals(note, RecordingTest.returned(voice, 276));
    }
}
