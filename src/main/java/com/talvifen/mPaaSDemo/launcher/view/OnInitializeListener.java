package com.talvifen.mPaaSDemo.launcher.view;

/**
 * Told when a capture page (camera, video, voice) has finished setting up.
 */
public interface OnInitializeListener {

    void onFinished();
}
