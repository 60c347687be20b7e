package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.Manifest;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permission groups PermissionUtils asks by, and the runtime permissions each stands for.
 * From Android 13 on the storage group means the media read permissions, since the external
 * storage ones can no longer be granted there.
 */
public final class PermissionConstants {

    public static final String CALENDAR = Manifest.permission_group.CALENDAR;
    public static final String CAMERA = Manifest.permission_group.CAMERA;
    public static final String CONTACTS = Manifest.permission_group.CONTACTS;
    public static final String LOCATION = Manifest.permission_group.LOCATION;
    public static final String MICROPHONE = Manifest.permission_group.MICROPHONE;
    public static final String PHONE = Manifest.permission_group.PHONE;
    public static final String SENSORS = Manifest.permission_group.SENSORS;
    public static final String SMS = Manifest.permission_group.SMS;
    public static final String STORAGE = Manifest.permission_group.STORAGE;

    private static final Map<String, String[]> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put(CALENDAR, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
        GROUPS.put(CAMERA, new String[]{Manifest.permission.CAMERA});
        GROUPS.put(CONTACTS, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS});
        GROUPS.put(LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
        GROUPS.put(MICROPHONE, new String[]{Manifest.permission.RECORD_AUDIO});
        GROUPS.put(PHONE, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.USE_SIP});
        GROUPS.put(SENSORS, new String[]{Manifest.permission.BODY_SENSORS});
        GROUPS.put(SMS, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS});
        GROUPS.put(STORAGE, Build.VERSION.SDK_INT >= 33
                ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO"}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private PermissionConstants() {
    }

    /**
     * The permissions of a group; a name that is no group stands for itself.
     */
    public static String[] getPermissions(String permissionOrGroup) {
        String[] permissions = GROUPS.get(permissionOrGroup);
        return permissions != null ? permissions : new String[]{permissionOrGroup};
    }

    /**
     * The group a permission belongs to; a group name, or a permission of no known group, is
     * returned as it is.
     */
    public static String getPermissionGroup(String permissionOrGroup) {
        for (Map.Entry<String, String[]> group : GROUPS.entrySet()) {
            if (group.getKey().equals(permissionOrGroup)) {
                return permissionOrGroup;
            }
            for (String permission : group.getValue()) {
                if (permission.equals(permissionOrGroup)) {
                    return group.getKey();
                }
            }
        }
        return permissionOrGroup;
    }
}
