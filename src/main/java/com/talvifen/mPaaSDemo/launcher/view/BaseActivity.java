package com.talvifen.mPaaSDemo.launcher.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionConstants;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;

/**
 * Base of the app's own screens. A subclass passes its options in the bundle it hands to
 * super.onCreate:
 * <ul>
 * <li>"STATUS_BAR_COLOR": colour resource of the status bar (default white);</li>
 * <li>"IS_FIT_STATUS_BAR": whether the content starts below the status bar (default true);</li>
 * <li>"IS_LIGHT_STATUS_BAR": dark status-bar icons (default true);</li>
 * <li>"isNeedPermission": ask for the storage permission the app's files need (default true);
 * the capture screens ask for their own.</li>
 * </ul>
 */
public class BaseActivity extends FragmentActivity {

    private boolean isOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = savedInstanceState != null ? savedInstanceState : new Bundle();

        Bundle statusBar = new Bundle();
        statusBar.putBoolean("IS_STATUS_BAR_FIT_SYSTEM", options.getBoolean("IS_FIT_STATUS_BAR", true));
        if (options.containsKey("IS_LIGHT_STATUS_BAR")) {
            statusBar.putBoolean("IS_LIGHT_STATUS_BAR", options.getBoolean("IS_LIGHT_STATUS_BAR"));
        }
        PublicUtil.initStatusBar(this, null,
                options.getInt("STATUS_BAR_COLOR", com.talvifen.library.R.color.ebei_white), statusBar);

        if (options.getBoolean("isNeedPermission", true)) {
            PermissionUtils.permission(PermissionConstants.STORAGE)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onDenied() {
                            Log.w(getClass().getSimpleName(), "storage permission refused");
                        }
                    })
                    .request();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * True between onPause and the next onResume.
     */
    public boolean isOnPause() {
        return isOnPause;
    }
}
