/*
 * Contract for a permission check that reports its outcome to the listener passed in.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

public interface CheckListener {
    void checkPermission(OnLoadFinishListener listener);
}
