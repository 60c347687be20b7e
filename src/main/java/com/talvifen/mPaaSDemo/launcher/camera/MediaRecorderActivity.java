/*
 * Hosts the audio-recording screen: a fullscreen, portrait, always-on window whose container holds
 * a MediaRecorderFragment.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;

public class MediaRecorderActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing Bundle is replaced so that both flags can reach BaseActivity.onCreate, and
        // they must be put in before the super call.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("IS_FIT_STATUS_BAR", false);
        savedInstanceState.putBoolean("isNeedPermission", false);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ebei_activity_media);
        findViewById(R.id.view_bottom).setVisibility(View.GONE);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.media_container) == null) {
            MediaRecorderFragment mMediaRecorderFragment = new MediaRecorderFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.media_container, mMediaRecorderFragment);
            transaction.commit();
        }
    }
}
