/*
 * Hosts a VideoFragment in a full-screen, portrait-locked, translucent window that keeps the
 * screen on. It hides the bottom view of the shared media layout and places the fragment in the
 * media container.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;

public class VideoActviity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // These flags are put into the bundle before super.onCreate so they are present when the
        // base class receives it.
        bundle.putBoolean("IS_FIT_STATUS_BAR", false);
        bundle.putBoolean("isNeedPermission", false);
        super.onCreate(bundle);

        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ebei_activity_media);
        findViewById(R.id.view_bottom).setVisibility(View.GONE);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // only on a fresh start avoids stacking two copies.
        if (savedInstanceState == null) {
            VideoFragment mediaFragment = new VideoFragment();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.media_container, mediaFragment);
            transaction.commit();
        }
    }
}
