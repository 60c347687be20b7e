/*
 * Records a video clip and a voice note with the WritingMediaRecorder shadow configured on the
 * class; the test reads its newest instance through the static last field. The recordVideo and
 * recordVoice helpers each start a recording on an open page, check the recorder's state and
 * settings, and return its output path. The returned helper checks the finished screen's result as
 * the page reads it. The tap helper sends touches through the window, so the button must really
 * sit where the finger lands.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video clip on the video page (start, stop, use; exit while recording discards) and a voice
 * note on the voice page (start, stop, use; delete after recording).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class, shadows = WritingMediaRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {

    @Before
    public void setUp() {
        CameraTestSupport.setUp();
        // last is cleared so that a recorder left over from an earlier test can never pass for
        // this test's recorder.
        WritingMediaRecorder.last = null;
    }

    /** The one file the screen returned, as the page reads it. */
    static String returned(Activity activity, int fileType) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The caller passes the expected type: 275 for a video, 276 for a voice note.
        assertEquals(fileType, result.getIntExtra("fileType", 0));
        // The result must hold exactly one path, inside the app's file folder.
        List<String> paths = PublicUtil.getMediaPathsFromIntent(result);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(PublicUtil.getAppFile(activity) + "/"));
        return paths.get(0);
    }

    /** Records a clip on an open video page; returns its file. */
    static String recordVideo(Activity activity) {
        activity.findViewById(R.id.start).performClick();
        // last now holds the recorder created by this start click.
        WritingMediaRecorder recorder = WritingMediaRecorder.last;
        // Recording must be under way from the camera source at a width of 320, with the recording
        // indicator shown.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        assertEquals(320, recorder.getVideoWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recodertext).getVisibility());
        return recorder.getOutputPath();
    }

    /** Records a note on an open voice page; returns its file. */
    static String recordVoice(Activity activity) {
        TextView status = (TextView) activity.findViewById(R.id.textView1);
        View start = activity.findViewById(R.id.start);
        start.performClick();
        // The status text switches to the recording message as soon as recording starts.
        assertEquals(activity.getString(R.string.ebei_recording_doing), status.getText().toString());
        WritingMediaRecorder recorder = WritingMediaRecorder.last;
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        // The second click stops recording: the recorder is released, the status shows the end
        // message and use appears.
        start.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(activity.getString(R.string.ebei_recording_end), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.use).getVisibility());
        return recorder.getOutputPath();
    }

    /** A finger's tap at the middle of the view, dispatched from the window as the screen does. */
    private static void tap(Activity activity, View view) {
        // The looper is idled first so the page is laid out and the view has a position and size.
        shadowOf(Looper.getMainLooper()).idle(); // the page is laid out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Uses the middle of the view in window coordinates, for example a 100 by 40 button at
        // (20, 300) gives (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching through the decor view lets hit testing find whatever view lies at that
        // point, unlike performClick.
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoClipIsDiscardedByExitWhileRecordingOrUsedAfterStop() {
        QPIMediaActivity activity = QPIMediaActivityTest.open(2);
        View use = activity.findViewById(R.id.use);
        // The use button stays hidden until a clip exists.
        assertEquals(View.GONE, use.getVisibility());

        String discarded = recordVideo(activity);
        // Exit while recording must delete the clip and stay on the page, hiding the recording
        // indicator.
        activity.findViewById(R.id.exit).performClick();
        assertFalse(new File(discarded).exists());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.recodertext).getVisibility());

        String clip = recordVideo(activity);
        // A new recording writes to a new path.
        assertNotEquals(discarded, clip);
        // Start while recording stops it: the recorder is released, start is disabled and use
        // appears.
        activity.findViewById(R.id.start).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, WritingMediaRecorder.last.getState());
        assertFalse(activity.findViewById(R.id.start).isEnabled());
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        assertEquals(clip, returned(activity, 275));
        // The clip that is used is kept as an .mp4 file.
        assertTrue(clip.endsWith(".mp4") && new File(clip).exists());
    }

    @Test
    public void voiceNoteIsDeletedAfterRecordingOrUsed() {
        QPIMediaActivity activity = QPIMediaActivityTest.open(4);

        String deleted = recordVoice(activity);
        // The tap goes through the window rather than performClick, so the delete button must
        // actually be hit at its on-screen position.
        tap(activity, activity.findViewById(R.id.exit)); // 删除, where the finger finds it
        assertFalse(new File(deleted).exists());
        assertFalse(activity.isFinishing());
        // After the delete, the page goes back to its empty state, with use and the status text
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.use).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());

        String note = recordVoice(activity);
        activity.findViewById(R.id.use).performClick();
        // The note that is used is returned and kept as an .amr file.
        assertEquals(note, returned(activity, 276));
        assertTrue(note.endsWith(".amr") && new File(note).exists());
    }
}
