/*
 * Shows a full-screen camera by placing one QPICameraFragment into the media layout's container,
 * with that layout's bottom view hidden.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;

public class QPICameraActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // Both flags go into the bundle handed to super.onCreate. A null bundle is replaced first
        // so the puts have a target.
        savedInstanceState.putBoolean("IS_FIT_STATUS_BAR", false);
        savedInstanceState.putBoolean("isNeedPermission", false);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ebei_activity_media);
        findViewById(R.id.view_bottom).setVisibility(View.GONE);
        QPICameraFragment cameraFragment = new QPICameraFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment is added only when the container is still empty. After recreation a restored
        // fragment already sits there, and it is kept.
        if (fragmentManager.findFragmentById(R.id.media_container) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.media_container,cameraFragment);
            fragmentTransaction.commit();
        }
    }
}
