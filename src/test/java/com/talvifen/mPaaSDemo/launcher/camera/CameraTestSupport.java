package com.talvifen.mPaaSDemo.launcher.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's devices for the capture screens: a back camera (index 0, sensor at 90 degrees) and a
 * front one (index 1, at 270), a light sensor, the camera, microphone and storage permissions
 * granted, and the activity stack of a fresh process.
 */
public class CameraTestSupport {

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // Preview sizes (the picture sizes are 320x240, 640x480 and 800x600).
        ShadowCamera.ShadowParameters parameters = Shadow.extract(Camera.open().getParameters());
        parameters.initSupportedPreviewSizes();
        parameters.addSupportedPreviewSize(320, 240);
        parameters.addSupportedPreviewSize(640, 480);
        parameters.addSupportedPreviewSize(800, 600);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freshActivityStack(app);
        return app;
    }

    /** The Application registered the process-wide ApplicationUtil; a new process starts it empty. */
    public static void freshActivityStack(Application app) {
        ApplicationUtil.clearInstance();
        ApplicationUtil.getInstance().setApplication(app).registerActivityLifecycleCallbacks();
    }

    /** Whether, among the activities started and not yet opened, one has the action (all are consumed). */
    public static boolean startedAction(String action) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background work such as AsyncTask may feed it). */
    public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** Builds and shows the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
