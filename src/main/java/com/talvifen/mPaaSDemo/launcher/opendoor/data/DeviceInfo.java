/*
 * Holds one device record: id, key, MAC, address, name, project and firmware version. The fields
 * are filled either through setters or by initWithJson, which parses a JSON string and also keeps
 * the raw text for getJsonData.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import com.talvifen.library.util.StringUtil;

import org.json.JSONObject;

public class DeviceInfo {
    private String deviceId;
    private String key;
    private String mac;
    private String address;
    private String name;
    private String projectId; // 小区 ID
    private String projectName;
    private int fwVersion; // 固件版本号


    private String jsonData;

    public String getAddress() {
        return address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getFwVersion() {
        return fwVersion;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * The raw string is stored first, so getJsonData returns it even when the string is null or
     * empty or parsing fails. Only keys present in the JSON overwrite fields; absent keys leave
     * earlier values untouched, so calling this on a filled object merges values rather than
     * resetting them.
     */
    public void initWithJson(String json) {
        jsonData = json;
        if (!StringUtil.isStringNullOrEmpty(json)) {

            try {
                // Malformed JSON throws here, and through the empty catch below it leaves every
                // field unchanged.
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("deviceId")) {
                    this.setDeviceId(jsonObject.optString("deviceId"));
                }
                if (jsonObject.has("key")) {
                    this.setKey(jsonObject.optString("key"));
                }
                if (jsonObject.has("mac")) {
                    this.setMac(jsonObject.optString("mac"));
                }
                // The JSON key is deviceName, but it fills the name field.
                if (jsonObject.has("deviceName")) {
                    this.setName(jsonObject.optString("deviceName"));
                }
                if (jsonObject.has("address")) {
                    this.setAddress(jsonObject.optString("address"));
                }
                if (jsonObject.has("projectId")) {
                    this.setProjectId(jsonObject.optString("projectId"));
                }
                if (jsonObject.has("projectName")) {
                    this.setProjectName(jsonObject.optString("projectName"));
                }
                // getInt throws when fwVersion cannot be read as a number, and the empty catch
                // drops that error. Because this key comes last, the fields set above are kept,
                // and fwVersion keeps its previous value (0 on a new object).
                if (jsonObject.has("fwVersion")) {
                    this.setFwVersion(jsonObject.getInt("fwVersion"));
                }
            } catch (Exception e) {
            }
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

}
