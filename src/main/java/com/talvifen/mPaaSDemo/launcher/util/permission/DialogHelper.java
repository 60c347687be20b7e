/*
 * Builds the two permission dialogs used by the checks. In the rationale dialog, OK answers
 * shouldRequest with again(true); in the settings dialog, OK calls
 * PermissionUtils.launchAppDetailsSettings. Both are shown on the current top activity and take
 * their message from getPermissionName, which turns permission names into a Chinese list of group
 * labels through mPermissionMap. Both are non-cancelable, so only their two buttons close them and
 * run the caller's listeners. The two-argument overloads pass a null cancel listener.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.util.ApplicationUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogHelper {

    /**
     * Maps nine permission groups to Chinese labels; a group with no entry is left out of every
     * dialog message. The map is public and mutable, so additions change all later messages.
     */
    public static final Map<String, String> mPermissionMap = new HashMap<>();

    static {
        mPermissionMap.put(Manifest.permission_group.CALENDAR, "日历");
        mPermissionMap.put(Manifest.permission_group.CAMERA, "拍照和录像");
        mPermissionMap.put(Manifest.permission_group.CONTACTS, "联系人");
        mPermissionMap.put(Manifest.permission_group.LOCATION, "位置");
        mPermissionMap.put(Manifest.permission_group.MICROPHONE, "麦克风");
        mPermissionMap.put(Manifest.permission_group.PHONE, "电话");
        mPermissionMap.put(Manifest.permission_group.SENSORS, "传感器");
        mPermissionMap.put(Manifest.permission_group.SMS, "短信");
        mPermissionMap.put(Manifest.permission_group.STORAGE, "文件读写");
    }

    /**
     * Null or empty input, or input whose groups have no label, yields the empty string.
     */
    public static String getPermissionName(List<String> permissionList) {
        String permissionName = "";
        if (permissionList != null && permissionList.size() > 0) {
            List<String> permissionGroupList = new ArrayList<>();
            for (int i = 0; i < permissionList.size(); i++) {
                String permission = permissionList.get(i);
                if (StringUtil.isStringNullOrEmpty(permission)) {
                    continue;
                }
                String permissionGroup = PermissionConstants.getPermissionGroup(permission);
                // A group missing from mPermissionMap gives null here and is skipped.
                String nameCN = mPermissionMap.get(permissionGroup);
                if (StringUtil.isStringNullOrEmpty(nameCN)) {
                    continue;
                }
                // Labels are kept once each in first-seen order, so several permissions of one
                // group name it only once.
                if (!permissionGroupList.contains(nameCN)) {
                    permissionGroupList.add(nameCN);
                }
            }

            if (permissionGroupList.size() > 0) {
                // List.toString gives "[麦克风, 位置]"; replacing commas with 、 and dropping spaces and
                // brackets leaves "麦克风、位置".
                permissionName = permissionGroupList.toString().replace(",", "、")
                        .replace(" ", "").replace("[", "").replace("]", "");
            }
        }

        return permissionName;
    }

    /**
     * Show dialog of open app settings.
     */
    public static void showOpenAppSettingDialog(final List<String> permissionList
            , final DialogInterface.OnDismissListener onDismissListener) {
        // A null cancel listener here means Cancel only runs onDismissListener.
        showOpenAppSettingDialog(permissionList, onDismissListener, null);
    }

    /**
     * Show dialog of rationale for request permissions.
     */
    public static void showRationaleDialog(final PermissionUtils permissionUtils
            , final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        // A null cancel listener here makes Cancel call shouldRequest.again(false).
        showRationaleDialog(permissionUtils, shouldRequest, null);
    }

    public static void showOpenAppSettingDialog(final List<String> permissionList
            , final DialogInterface.OnDismissListener onDismissListener
            , final DialogInterface.OnClickListener onCancelDialogListener) {
        // With no top activity the method returns without a dialog and without calling either
        // listener, so a caller waiting on onDismissListener gets no callback.
        Activity activity = ApplicationUtil.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        String permissionName = getPermissionName(permissionList);
        // An empty name leaves the %s in the message blank instead of producing a lone 权限.
        if (!StringUtil.isStringNullOrEmpty(permissionName)) {
            permissionName = permissionName + "权限";
        }
        new AlertDialog.Builder(activity)
                .setTitle("获取必要权限")
                .setMessage(String.format("如果您拒绝%s，将无法正常使用此应用", permissionName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // onDismissListener is never registered on the dialog. Each button calls
                        // it by hand after its own action; for OK, that action is opening the
                        // settings page.
                        PermissionUtils.launchAppDetailsSettings();
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel runs the caller's cancel listener before onDismissListener.
                        if (onCancelDialogListener != null) {
                            onCancelDialogListener.onClick(dialog, which);
                        }

                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public static void showRationaleDialog(final PermissionUtils permissionUtils
            , final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest
            , final DialogInterface.OnClickListener onCancelDialogListener) {
        Activity activity = ApplicationUtil.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // The message names the permissions of the current request, read from permissionUtils.
        String permissionName = getPermissionName(permissionUtils.getPermissionsRequest());
        if (!StringUtil.isStringNullOrEmpty(permissionName)) {
            permissionName = permissionName + "权限";
        }
        new AlertDialog.Builder(activity)
                .setTitle("获取必要权限")
                .setMessage(String.format("如果您拒绝%s，将无法正常使用此应用", permissionName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // OK answers shouldRequest with again(true).
                        shouldRequest.again(true);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // A given cancel listener replaces again(false), so shouldRequest gets no
                        // answer from this dialog and the caller decides what follows.
                        if (onCancelDialogListener != null) {
                            onCancelDialogListener.onClick(dialog, which);
                        } else {
                            shouldRequest.again(false);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
