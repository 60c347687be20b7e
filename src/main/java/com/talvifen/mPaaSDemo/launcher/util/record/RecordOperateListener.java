package com.talvifen.mPaaSDemo.launcher.util.record;

/**
 * Told once after AudioRecorder.stopRecord: onSuccess when the WAV file is complete, onFailure
 * when the recording could not be written.
 */
public interface RecordOperateListener {

    void onSuccess();

    void onFailure();
}
