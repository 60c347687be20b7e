/*
 * Covers the capture screen as it is opened with a "mediaType" bit mask. The open helper builds
 * the activity with that extra and idles the main looper. The page helper reads the fragment in
 * media_container. The labels helper collects the strip's label texts in sorted order. One test
 * opens all three pages, moves along the strip and returns a voice note; the other checks each
 * flag alone and the photo-and-voice pair.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capture screen as the page's takePhoto opens it: the "mediaType" flags (1 photo, 2 video,
 * 4 voice) choose the pages, the label strip switches between them, and the result is what
 * PublicUtil.getMediaPathsFromIntent reads for the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class QPIMediaActivityTest {

    @Before
    public void setUp() {
        // The shared device setup runs before each test, because the shadow camera list and the
        // activity stack are process-wide.
        CameraTestSupport.setUp();
    }

    static QPIMediaActivity open(int mediaType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QPIMediaActivity.class)
                .putExtra("mediaType", mediaType);
        QPIMediaActivity activity = Robolectric.buildActivity(QPIMediaActivity.class, intent).setup().get();
        // The looper is idled so that work posted while the activity was being set up, such as
        // building the pages, is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment page(QPIMediaActivity activity) {
        // The page currently shown is whichever fragment sits in media_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.media_container);
    }

    private static List<String> labels(QPIMediaActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_mode);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            labels.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_mode)).getText().toString());
        }
        // The labels are sorted so the comparison does not depend on the order the pager keeps its
        // child views in.
        Collections.sort(labels);
        return labels;
    }

    @Test
    public void allFlagsGiveThreePagesTheStripSwitchesToVoiceWhoseNoteIsReturned() {
        // 7 is 1 | 2 | 4, so all three pages are present.
        QPIMediaActivity activity = open(7);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_mode);
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, activity.getString(R.string.ebei_video),
                activity.getString(R.string.ebei_camera), activity.getString(R.string.ebei_recording));
        Collections.sort(expected);
        assertEquals(expected, labels(activity));
        // Video, camera, voice: the screen opens on the camera.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(activity) instanceof QPICameraFragment);

        // A tap on the strip just right of the centred label moves one page on.
        View strip = activity.findViewById(R.id.container_mode);
        // With the strip at width 320 and the pager at 100, x is 212, two pixels right of the
        // centred pager's right edge at 210.
        int x = (strip.getWidth() + pager.getWidth()) / 2 + 2;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap advances the pager from 1 to 2, the voice page.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(activity) instanceof MediaRecorderFragment);

        // Keys on the voice page go to the recorder; a volume key is left to the window.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        View start = activity.findViewById(R.id.start);
        // The first click starts recording and the second stops it; use then returns the note.
        start.performClick();
        start.performClick();
        activity.findViewById(R.id.use).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<String> paths = PublicUtil.getMediaPathsFromIntent(shadow.getResultIntent());
        // The result holds one path, inside the app's file folder, with the .amr extension the
        // recorder produces.
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(PublicUtil.getAppFile(activity) + "/"));
        assertTrue(paths.get(0).endsWith(".amr"));
    }

    @Test
    public void eachFlagShowsItsOwnPageAndOneAloneHidesTheStrip() {
        QPIMediaActivity photo = open(1);
        assertTrue(page(photo) instanceof QPICameraFragment);
        // With a single flag there is nothing to switch between, so the strip is GONE.
        assertEquals(View.GONE, photo.findViewById(R.id.container_mode).getVisibility());
        assertTrue(page(open(2)) instanceof VideoFragment);
        assertTrue(page(open(4)) instanceof MediaRecorderFragment);

        // 5 is 1 | 4: photo and voice give two labels, the screen opens on the camera, and the
        // strip is visible.
        QPIMediaActivity photoAndVoice = open(5);
        assertEquals(2, labels(photoAndVoice).size());
        assertTrue(page(photoAndVoice) instanceof QPICameraFragment);
        assertEquals(View.VISIBLE, photoAndVoice.findViewById(R.id.container_mode).getVisibility());
    }
}
