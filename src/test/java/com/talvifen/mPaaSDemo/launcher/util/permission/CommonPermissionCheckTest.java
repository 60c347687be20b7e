/*
 * Runs CommonPermissionCheck for one permission group and records which listener callback fired;
 * check clears both fields first so that an answer from an earlier call cannot satisfy an
 * assertion. A group whose permissions are all granted answers a JSON string with resultCode "0".
 * With one of them refused, onFailure gets error code 2 and a JSON message carrying resultCode "2"
 * and the app's permission explanation string.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.Manifest;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's permission-status checks (getLocationStatus, getMicroStatus, ...) as MyJSApiPlugin
 * runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class CommonPermissionCheckTest {

    private Object result;
    private EbeiErrorCode error;

    /**
     * The assertions read the fields right after checkPermission returns, so they rely on the
     * callback running before it returns.
     */
    private void check(String group) {
        result = null;
        error = null;
        CommonPermissionCheck permissionCheck = new CommonPermissionCheck();
        permissionCheck.setPermission(group);
        permissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object r) {
                result = r;
            }

            @Override
            public void onFailure(EbeiErrorCode e) {
                error = e;
            }
        });
    }

    @Test
    public void grantedGroupAnswersZero() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions of the group are granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        check(Manifest.permission_group.LOCATION);

        assertNull(error);
        assertEquals("0", JSON.parseObject((String) result).getString("resultCode"));
    }

    @Test
    public void groupWithARefusedPermissionAnswersTwoWithTheReason() {
        Application app = RuntimeEnvironment.getApplication();
        // One of the group's two permissions is not enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        check(Manifest.permission_group.LOCATION);

        // onSuccess never fired, so result keeps the null that check set.
        assertNull(result);
        assertEquals(2, error.getErrorCode());
        JSONObject answer = JSON.parseObject(error.getErrorMsg());
        assertEquals("2", answer.getString("resultCode"));
        assertEquals(app.getString(R.string.ebei_operate_with_permission), answer.getString("msg"));
    }
}
