/*
 * Drives the photo page of QPIMediaActivity under Robolectric, with the devices CameraTestSupport
 * installs. The shoot helper presses the shutter, opens the QPIPicturePreviewActivity the camera
 * started, and waits until the picture is loaded. The back helper hands the preview's result to
 * the camera activity the way the system would, and returns the path it names. The first test
 * walks through drawing, clearing, keeping, retaking and using shots. The second makes the save
 * fail, and the third exercises torch, size, zoom, focus, camera switch and exit on a page opened
 * with the photo and video flags.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking photos: the shutter saves a JPEG and opens the preview, where the picture is drawn on,
 * cleared, kept ("next"), retaken or used; and the camera's controls: torch, picture size, zoom,
 * focus, the front/back switch and exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class QPICameraFragmentTest {

    @Before
    public void setUp() {
        // ShadowCamera's camera list is static, so cameras, sensors, permissions and the activity
        // stack are rebuilt before every test.
        CameraTestSupport.setUp();
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as work posted by click handlers, before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static QPIPicturePreviewActivity shoot(Activity camera) throws Exception {
        camera.findViewById(R.id.start).performClick();
        // The looper must be idled before the started intent is read; otherwise the preview may
        // not have been launched yet.
        idle();
        // openStarted discards any other started intents until it finds one naming the preview
        // class.
        final QPIPicturePreviewActivity preview = CameraTestSupport.openStarted(QPIPicturePreviewActivity.class);
        final HandWrite handWrite = (HandWrite) preview.findViewById(R.id.handwrite);
        // A positive width on the HandWrite view is the signal that the picture has been loaded
        // into it; waitFor keeps idling the main looper for up to 10 seconds while that happens.
        CameraTestSupport.waitFor("the picture", () -> handWrite.getLayoutParams().width > 0);
        return preview;
    }

    /** A finger stroke on the picture, then the frame the screen draws. */
    private static void stroke(HandWrite handWrite) {
        long t = SystemClock.uptimeMillis();
        // Each event is followed by a draw into an off-screen bitmap of the view's size, so the
        // view's drawing code runs between events as it would on screen.
        handWrite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handWrite.draw(new Canvas(Bitmap.createBitmap(handWrite.getWidth(), handWrite.getHeight(), Bitmap.Config.ARGB_8888)));
        handWrite.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        handWrite.draw(new Canvas(Bitmap.createBitmap(handWrite.getWidth(), handWrite.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Hands the preview's result back to the camera screen; returns the picture path it names. */
    static String back(Activity camera, QPIPicturePreviewActivity preview, int code) {
        ShadowActivity shadow = shadowOf(preview);
        // The button click must already have set a result and finished the preview; back only
        // delivers it.
        assertTrue(preview.isFinishing());
        assertEquals(code, shadow.getResultCode());
        // Passing the preview's own intent lets Robolectric find the request code the camera used
        // when it started the preview, so onActivityResult receives the right request.
        shadowOf(camera).receiveResult(preview.getIntent(), code, shadow.getResultIntent());
        idle();
        return shadow.getResultIntent().getStringExtra("bitmap path extra");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shotsAreDrawnOnKeptRetakenAndUsedAndTheKeptOnesReturned() throws Exception {
        // mediaType 1 opens the camera page alone.
        QPIMediaActivity camera = QPIMediaActivityTest.open(1);

        QPIPicturePreviewActivity preview = shoot(camera);
        String shot = preview.getIntent().getStringExtra("bitmap path extra");
        // The shot must be a non-empty file inside the app's file folder.
        assertTrue(shot.startsWith(PublicUtil.getAppFile(camera) + "/") && new File(shot).length() > 0);
        // The preview counts this shot as the first.
        assertEquals("1", text(preview, R.id.use_count));
        HandWrite handWrite = (HandWrite) preview.findViewById(R.id.handwrite);
        View clear = preview.findViewById(R.id.ivDelete);
        // The clear button stays hidden until something has been drawn.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        stroke(handWrite);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(View.INVISIBLE, clear.getVisibility());
        stroke(handWrite);
        // The start button on the preview means "next": keep this picture and return for another.
        preview.findViewById(R.id.start).performClick();
        // The drawn picture is a new file in place of the shot.
        String first = back(camera, preview, QPIPicturePreviewActivity.RESULT_NEXT);
        // Keeping a drawn picture deletes the original shot and saves the drawing under a new
        // path.
        assertFalse(new File(shot).exists());
        assertTrue(new File(first).exists());
        assertEquals("1", text(camera, R.id.use_count));
        // Once one picture is kept, the camera screen shows its use button.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_use).getVisibility());

        preview = shoot(camera);
        String retaken = preview.getIntent().getStringExtra("bitmap path extra");
        // Exit on the preview is the retake action: it returns RESULT_RECAPURE and the shot is
        // deleted, while the kept count stays at 1.
        preview.findViewById(R.id.exit).performClick();
        back(camera, preview, QPIPicturePreviewActivity.RESULT_RECAPURE);
        assertFalse(new File(retaken).exists());
        assertEquals("1", text(camera, R.id.use_count));

        preview = shoot(camera);
        // The count shown is the kept picture plus this one.
        assertEquals("2", text(preview, R.id.use_count));
        preview.findViewById(R.id.view_use).performClick();
        // Use on the preview returns RESULT_OK, and the camera screen then finishes with every
        // kept picture.
        String second = back(camera, preview, Activity.RESULT_OK);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // Photos carry fileType 274, just as RecordingTest expects 275 for a video and 276 for a
        // voice note.
        assertEquals(274, result.getIntExtra("fileType", 0));
        List<String> photos = PublicUtil.getMediaPathsFromIntent(result);
        assertEquals(2, photos.size());
        // The paths come back in the order the pictures were kept.
        assertEquals(first, photos.get(0));
        assertEquals(second, photos.get(1));
        // After the pictures are used, the stored PHOTOS_KEY value is empty.
        assertEquals("", SPManager.getInstance(camera).get("PHOTOS_KEY", ""));
    }

    @Test
    public void afterAFailedSaveTheButtonsWorkAgainAndRetakeReturnsTheShot() throws Exception {
        QPIMediaActivity camera = QPIMediaActivityTest.open(1);
        QPIPicturePreviewActivity preview = shoot(camera);
        String shot = preview.getIntent().getStringExtra("bitmap path extra");
        stroke((HandWrite) preview.findViewById(R.id.handwrite));
        // The app folder is taken by a plain file, so the drawn picture cannot be saved.
        SPManager.getInstance(camera).put("appId", "blocked");
        assertTrue(new File(camera.getFilesDir(), "Doc/blocked").createNewFile());

        preview.findViewById(R.id.start).performClick();
        // A failed save must leave the preview open, with both buttons enabled again so the user
        // can retry or choose differently.
        assertFalse(preview.isFinishing());
        assertTrue(preview.findViewById(R.id.start).isEnabled());
        assertTrue(preview.findViewById(R.id.view_use).isEnabled());

        preview.findViewById(R.id.exit).performClick();
        // With no drawn copy saved, a retake returns the original shot's path, and that shot is
        // then deleted.
        assertEquals(shot, back(camera, preview, QPIPicturePreviewActivity.RESULT_RECAPURE));
        assertFalse(new File(shot).exists());
    }

    /**
     * Builds a two-finger event with the fingers placed symmetrically around x = 160 at y = 200,
     * span pixels apart. For example, a span of 100 puts them at 110 and 210.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        // After the pointer arrays come, in order, meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - from / 2, 200, 0));
        // The second finger goes down: ACTION_POINTER_DOWN, with pointer index 1 placed in the
        // pointer-index bits.
        view.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        // Five moves change the span linearly from start to end; from 100 to 300 the spans are
        // 140, 180, 220, 260 and 300.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5));
        }
    }

    @Test
    public void torchSizeZoomFocusSwitchAndExit() throws Exception {
        // mediaType 3 combines the photo and video flags; the page read below is the camera
        // fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QPIMediaActivity.class).putExtra("mediaType", 3);
        ActivityController<QPIMediaActivity> controller = Robolectric.buildActivity(QPIMediaActivity.class, intent).setup();
        QPIMediaActivity activity = controller.get();
        idle();
        QPICameraFragment fragment = (QPICameraFragment) QPIMediaActivityTest.page(activity);
        // The fragment's camera field is read directly, so the test controls the same Camera
        // object the fragment uses.
        Camera camera = fragment.mCamera;
        Camera.Parameters parameters = camera.getParameters();
        ShadowCamera.ShadowParameters shadowParameters = Shadow.extract(parameters);
        // Flash, focus and zoom capabilities are declared on the camera's parameters, so the
        // fragment has modes and a zoom range to work with.
        shadowParameters.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowParameters.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 10);

        View torch = activity.findViewById(R.id.ivFlashSetting);
        torch.performClick();
        // The torch mode is set on the camera and also stored as the "FLASH_LIGHT_SETTING"
        // preference.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("torch", SPManager.getInstance(activity).get("FLASH_LIGHT_SETTING", ""));
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Sizes: the picture sizes the preview also offers, LOW from 640x480 up; HIGH is the next.
        assertEquals(640, shadowParameters.getPictureWidth());
        // The size list opens as a new window, so the view added last to the window manager is the
        // dialog that holds the list.
        activity.findViewById(R.id.ivSetting).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView levels = (ListView) windows.get(windows.size() - 1).findViewById(R.id.listView);
        String[] names = activity.getResources().getStringArray(R.array.ebei_camera_setting_levels);
        assertEquals(names.length, levels.getAdapter().getCount());
        // Choosing item 2 must store _HIGH_ and apply 800x600, with the preview size following the
        // picture size.
        levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2);
        assertEquals(QPICameraFragment._HIGH_, SPManager.getInstance(activity).get(QPICameraFragment.PICTURE_SIZE_SETTING, 0));
        assertEquals(800, shadowParameters.getPictureWidth());
        assertEquals(600, shadowParameters.getPreviewHeight());

        View preview = activity.findViewById(R.id.surfaceview);
        // Spreading the fingers from 100 to 300 pixels must raise the zoom above 0, and pinching
        // back must lower it again.
        pinch(preview, 100, 300);
        int zoomed = camera.getParameters().getZoom();
        assertTrue(zoomed > 0);
        pinch(preview, 300, 100);
        assertTrue(camera.getParameters().getZoom() < zoomed);

        // Focus: once after the preview starts, then on a tap and when the light changes.
        ShadowCamera shadowCamera = Shadow.extract(camera);
        // The first focus is requested after the preview starts; waitFor idles until the shadow
        // camera holds a pending focus callback.
        CameraTestSupport.waitFor("first focus", shadowCamera::hasRequestedAutoFocus);
        Thread.sleep(700);
        idle();
        // Invoking the pending callback completes it and clears it, so the hasRequestedAutoFocus
        // checks that follow prove a new request was made by the tap and by the light change.
        shadowCamera.invokeAutoFocusCallback(true, camera);
        preview.performClick();
        idle();
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        shadowCamera.invokeAutoFocusCallback(true, camera);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        // A light reading of 50 is sent to the registered listeners; the fragment must ask for
        // focus again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{50}).setTimestamp(1).build());
        idle();
        assertTrue(shadowCamera.hasRequestedAutoFocus());

        // A tap on the screen turns to the front camera, which a pause and resume keep.
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 30 ms apart count as a tap on the screen; it opens
        // camera 1, the front camera.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 200, 0));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Camera 1 must still be the last one opened after a pause and resume.
        controller.pause().resume();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 200, 0));
        // A second tap turns back to camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        // Exit finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
