package com.talvifen.mPaaSDemo.launcher.camera;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's recorder: Robolectric's, which also writes its output file once recording starts (as
 * a device does), so that keeping and deleting a clip can be seen; the last one is kept for the
 * test to read its settings.
 */
@Implements(MediaRecorder.class)
public class WritingMediaRecorder extends ShadowMediaRecorder {
    static WritingMediaRecorder last;

    @Implementation
    @Override
    protected void start() {
        super.start();
        last = this;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[]{0, 0, 0, 24});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
