/*
 * Base screen that inflates the layout a subclass names, then runs its setup hooks in a fixed
 * order. Subclasses must supply the layout id, views and data hooks; the other hooks and the
 * status-bar helper are optional.
 */
package com.galsatix.media.library.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 基类
 *
 */
public abstract class BaseActivity extends Activity {
    protected abstract void initData();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning -1 skips inflation, so no content view is set here and the subclass must set
        // one itself.
        int layoutId = getLayoutId();
        if (layoutId != -1) {
            View rootView = LayoutInflater.from(this).inflate(layoutId, null);
            setContentView(rootView);
        }
        // The hooks run after the content view is set, so initViews can look up views; listeners
        // are attached last.
        initBeforeViews();
        initViews();
        initData();
        initListeners();
    }

    protected void initBeforeViews() {
    }

    protected void initListeners() {

    }

    protected abstract int getLayoutId();
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setTransparentStatusBar() {
        // API 21 and up draw content under a transparent status bar; API 19 and 20 get the
        // translucent-status flag instead; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    public void onStateChanged(int screenState) {}
}
