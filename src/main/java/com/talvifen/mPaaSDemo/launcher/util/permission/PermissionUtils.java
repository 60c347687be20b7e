/*
 * Collects runtime permissions from names or groups, keeps those the manifest requests, and
 * reports their state through a SimpleCallback, a FullCallback or both. A request is built by
 * permission, set up with rationale and callback, then run by request or checkPer. splitByGrant
 * sorts the set into granted and still to ask; request then reports at once, hands the choice to
 * the rationale listener, or parks itself in the static sInstance and starts PermissionActivity.
 * That activity's prompt result reaches onRequestFinished, which sorts the asked permissions and
 * calls reportResult. Only one request can be pending, since sInstance holds one.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.talvifen.mPaaSDemo.launcher.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions, asked by group (PermissionConstants) or by name. Only permissions the
 * manifest declares are asked; an undeclared one could never be granted and is left out. request()
 * prompts through the transparent PermissionActivity; checkPer() only reports the current state.
 *
 * <pre>
 * PermissionUtils.permission(PermissionConstants.MICROPHONE)
 *         .rationale(listener).callback(fullCallback).request();
 * </pre>
 */
public final class PermissionUtils {

    private static final String TAG = "PermissionUtils";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it, so any result
     * that arrives ends the pending request.
     */
    private static final int REQUEST_CODE = 0x505;
    /**
     * The request PermissionActivity is working on; one at a time.
     */
    private static PermissionUtils sInstance;

    /**
     * A LinkedHashSet keeps the order given and drops duplicates, so a group and one of its own
     * members passed together are asked once.
     */
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private OnRationaleListener mOnRationaleListener;
    private SimpleCallback mSimpleCallback;
    private FullCallback mFullCallback;
    /**
     * Permissions not granted when splitByGrant ran; the prompt asks for exactly these, and
     * onRequestFinished sorts them afterwards.
     */
    private final List<String> mPermissionsRequest = new ArrayList<>();
    /**
     * The three result lists are cleared by splitByGrant, so each checkPer or request reports only
     * its own run.
     */
    private final List<String> mPermissionsGranted = new ArrayList<>();
    private final List<String> mPermissionsDenied = new ArrayList<>();
    private final List<String> mPermissionsDeniedForever = new ArrayList<>();

    private PermissionUtils(String... permissions) {
        // Read once per instance; a name the manifest does not request is dropped here and never
        // reaches the prompt or the callbacks.
        List<String> declared = getDeclaredPermissions();
        for (String permissionOrGroup : permissions) {
            // Each argument is expanded by PermissionConstants.getPermissions, so one group name
            // can add several permissions.
            for (String permission : PermissionConstants.getPermissions(permissionOrGroup)) {
                if (declared.contains(permission)) {
                    mPermissions.add(permission);
                } else {
                    Log.w(TAG, permission + " is not declared in the manifest and is not asked");
                }
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    /**
     * Both callback kinds may be set; reportResult calls the SimpleCallback first, then the
     * FullCallback.
     */
    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * The permissions of this request that are not granted yet.
     */
    public List<String> getPermissionsRequest() {
        return mPermissionsRequest;
    }

    private static boolean isGranted(String permission) {
        // Below Android 6.0 permissions are granted at install, so every declared one counts as
        // granted and no prompt is ever shown.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(Utils.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + Utils.getApp().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * Reports the current state through the callback without asking the user.
     */
    public void checkPer() {
        splitByGrant();
        // Nothing is asked here, so every permission still missing counts as denied; the forever
        // list stays empty because splitByGrant cleared it.
        mPermissionsDenied.addAll(mPermissionsRequest);
        reportResult();
    }

    /**
     * Asks for the permissions not granted yet. When the user refused before and a rationale
     * listener is set, the listener decides first (ShouldRequest.again).
     */
    public void request() {
        splitByGrant();
        // With nothing left to ask, or before runtime permissions exist, the result is reported at
        // once and no activity starts.
        if (mPermissionsRequest.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportResult();
            return;
        }
        final Activity top = ApplicationUtil.getInstance().getTopActivity();
        // Without a top activity the rationale check cannot run and the prompt starts directly.
        if (mOnRationaleListener != null && top != null) {
            for (String permission : mPermissionsRequest) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(top, permission)) {
                    // The first permission the system wants explained hands control to the
                    // listener; the return below stops the loop so it is consulted only once per
                    // request.
                    mOnRationaleListener.rationale(this, new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            if (again) {
                                startPermissionActivity();
                            } else {
                                // Declining reports without prompting: every permission in
                                // mPermissionsRequest goes to denied, and the one that triggered
                                // the rationale is not counted as forever, since its rationale
                                // flag was true.
                                onRequestFinished(top);
                            }
                        }
                    });
                    return;
                }
            }
        }
        startPermissionActivity();
    }

    private void splitByGrant() {
        mPermissionsRequest.clear();
        mPermissionsGranted.clear();
        mPermissionsDenied.clear();
        mPermissionsDeniedForever.clear();
        for (String permission : mPermissions) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsRequest.add(permission);
            }
        }
    }

    private void startPermissionActivity() {
        // Stored before the activity starts, as PermissionActivity reads the pending request from
        // this static field in onCreate.
        sInstance = this;
        Intent intent = new Intent(Utils.getApp(), PermissionActivity.class);
        // Needed because the application context, not an activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * Sorts the asked permissions by their state after the prompt; a refused one the system will
     * not ask again for is also "denied forever".
     */
    private void onRequestFinished(Activity activity) {
        // mPermissionsGranted already holds those granted before the prompt; only the asked ones
        // are added here. Example: CAMERA and RECORD_AUDIO asked, CAMERA allowed, RECORD_AUDIO
        // refused with the system told not to ask again, giving granted [CAMERA], denied
        // [RECORD_AUDIO], forever [RECORD_AUDIO].
        for (String permission : mPermissionsRequest) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsDenied.add(permission);
                // After a refusal, shouldShowRequestPermissionRationale returns false when the
                // system will not show the prompt again, so the user must go through
                // launchAppDetailsSettings.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    mPermissionsDeniedForever.add(permission);
                }
            }
        }
        reportResult();
    }

    private void reportResult() {
        if (mSimpleCallback != null) {
            // Any denied permission makes the whole request fail; granted alone means nothing
            // denied. An empty request, as when the manifest declares none, reports onGranted with
            // an empty list.
            if (mPermissionsDenied.isEmpty()) {
                mSimpleCallback.onGranted();
            } else {
                mSimpleCallback.onDenied();
            }
        }
        if (mFullCallback != null) {
            if (mPermissionsDenied.isEmpty()) {
                // The callbacks get copies, so lists they keep are not cleared by a later
                // splitByGrant on this instance.
                mFullCallback.onGranted(new ArrayList<>(mPermissionsGranted));
            } else {
                mFullCallback.onDenied(new ArrayList<>(mPermissionsDeniedForever), new ArrayList<>(mPermissionsDenied));
            }
        }
    }

    private static List<String> getDeclaredPermissions() {
        Context context = Utils.getApp();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests nothing; both that and a
            // lookup failure give an empty list, leaving the request empty.
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public interface OnRationaleListener {

        void rationale(PermissionUtils utils, ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Invisible screen that holds the system prompt and finishes with it.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the window is configured first; these flags let touches
            // outside this screen's window reach the windows behind it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            super.onCreate(savedInstanceState);
            // Finishes at once when no request is pending, as when sInstance was already cleared
            // by an earlier result.
            if (sInstance == null || sInstance.mPermissionsRequest.isEmpty()) {
                finish();
                return;
            }
            // Only reached on Android 6.0 or later, because request returns earlier on older
            // systems before starting this activity.
            requestPermissions(sInstance.mPermissionsRequest.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = sInstance;
            // Cleared before the callbacks run, so a new request started from inside a callback
            // can store itself without being wiped afterwards.
            sInstance = null;
            if (request != null) {
                request.onRequestFinished(this);
            }
            finish();
        }
    }
}
