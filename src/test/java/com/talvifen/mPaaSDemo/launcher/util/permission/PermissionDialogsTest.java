/*
 * Drives AudioPermissionCheck and the camera screen's permission handling through Robolectric's
 * permission prompt and the AlertDialogs they show. answerPrompt finds the started
 * PermissionUtils.PermissionActivity, checks what it requested, grants the permission if asked and
 * feeds the result back. tap clicks a dialog button, and both helpers drain the main looper so
 * that posted follow-up work runs before the next assertion. Each listener answer is turned into a
 * string in answers, so one test can check a series of outcomes in order.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.camera.CameraTestSupport;
import com.talvifen.mPaaSDemo.launcher.camera.QPIMediaActivity;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The microphone check before recording (AudioPermissionCheck) and the two permission dialogs
 * (DialogHelper): the rationale before asking again, and the settings offer after a refusal for
 * good, as the recorder and the camera page show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class PermissionDialogsTest {
    /**
     * Success is stored as "granted" and failure as the error code and message joined by a space,
     * so error code 1 gives a string starting "1 ".
     */
    private final List<Object> answers = new ArrayList<>();
    private final OnLoadFinishListener listener = new OnLoadFinishListener() {
        @Override
        public void onSuccess(Object result) {
            answers.add("granted");
        }

        @Override
        public void onFailure(EbeiErrorCode error) {
            answers.add(error.getErrorCode() + " " + error.getErrorMsg());
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraTestSupport.freshActivityStack(app);
        // The microphone gives sound only while the app may record.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A read returns a full buffer when the permission is granted and nothing when it
                // is refused.
                return app.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? size : 0;
            }
        });
        // A started activity is on the stack before any check runs.
        Robolectric.buildActivity(Activity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The user's answer in the system prompt PermissionUtils opened. */
    private void answerPrompt(String permission, boolean grant) {
        Activity prompt = CameraTestSupport.openStarted(PermissionUtils.PermissionActivity.class);
        assertEquals(permission, shadowOf(prompt).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is applied before the result is delivered, so code that reads the permission
        // again sees it granted.
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        }
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void microphoneCheckPassesAtOnceOrWhenGrantedAndFailsWhenTheRationaleIsDeclined() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Already granted: the answer comes at once and no prompt activity is started.
        new AudioPermissionCheck().checkPermission(listener);
        assertEquals("granted", answers.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Denied without a rationale: the prompt opens directly, and granting there answers
        // "granted".
        new AudioPermissionCheck().checkPermission(listener);
        answerPrompt(Manifest.permission.RECORD_AUDIO, true);
        assertEquals("granted", answers.get(1));

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the rationale flag set, the check shows the explanatory dialog before any prompt,
        // and declining it answers error 1 without asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        new AudioPermissionCheck().checkPermission(listener);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("如果您拒绝麦克风权限，将无法正常使用此应用", shadowOf(rationale).getMessage().toString());
        tap(rationale, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1 没有权限", answers.get(2));

        // In the same state, accepting the rationale opens the prompt and the grant there gives
        // the fourth answer. The size check proves that no extra callback fired.
        new AudioPermissionCheck().checkPermission(listener);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        answerPrompt(Manifest.permission.RECORD_AUDIO, true);
        assertEquals("granted", answers.get(3));
        assertEquals(4, answers.size());
    }

    @Test
    public void cameraRefusedForGoodOffersTheSettingsThenAsksAgainOrClosesTheScreen() {
        // The camera screen with mediaType 1 asks for the camera when it starts, and the idle lets
        // that request open the prompt.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, QPIMediaActivity.class).putExtra("mediaType", 1);
        QPIMediaActivity camera = Robolectric.buildActivity(QPIMediaActivity.class, intent).setup().get();
        idle();

        // A refusal here brings up the settings dialog, and its positive button leaves the camera
        // screen open.
        answerPrompt(Manifest.permission.CAMERA, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("如果您拒绝拍照和录像权限，将无法正常使用此应用", shadowOf(settings).getMessage().toString());
        tap(settings, DialogInterface.BUTTON_POSITIVE);
        assertFalse(camera.isFinishing());

        // Back from the settings, still refused: asked again, and cancel closes the screen.
        answerPrompt(Manifest.permission.CAMERA, false);
        assertTrue(CameraTestSupport.startedAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        // Cancel on the renewed dialog finishes the camera screen.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(camera.isFinishing());
    }
}
