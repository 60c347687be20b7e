package com.talvifen.mPaaSDemo.launcher.util.record;

/**
 * Told the input level while AudioRecorder records.
 */
public interface RecordInfoListener {

    /**
     * @param volume level in decibels relative to a full-scale 16-bit sample's 1/32768 (0 for
     *               silence, about 90 at full scale)
     */
    void showVolume(double volume);
}
