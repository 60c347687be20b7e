/*
 * Checks one permission, set through setPermission beforehand, with PermissionUtils and reports
 * the outcome to the listener as JSON text.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

public class CommonPermissionCheck implements CheckListener {

    /**
     * Must be set before checkPermission; it is handed to PermissionUtils as is.
     */
    private String permission;

    @Override
    public void checkPermission(final OnLoadFinishListener listener) {
        PermissionUtils.permission(permission)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Without a listener the check still runs, but its outcome is dropped.
                        if (listener != null) {
                            JSONObject resultJson = new JSONObject();
                            // Success passes the JSON text with resultCode "0" as its result.
                            resultJson.put("resultCode", "0");
                            listener.onSuccess(resultJson.toString());
                        }
                    }

                    @Override
                    public void onDenied() {
                        if (listener != null) {
                            JSONObject resultJson = new JSONObject();
                            // Denial uses resultCode "2" with a localized message, and the whole
                            // JSON text becomes the EbeiErrorCode message beside code 2.
                            resultJson.put("resultCode", "2");
                            resultJson.put("msg", MockLauncherApplicationAgent.getContext()
                                    .getString(R.string.ebei_operate_with_permission));
                            listener.onFailure(new EbeiErrorCode(2
                                    , resultJson.toString()));
                        }
                    }
                })
                .checkPer();
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
