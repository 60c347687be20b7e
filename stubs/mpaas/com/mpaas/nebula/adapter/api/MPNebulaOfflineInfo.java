// Stand-in for the mPaaS Nebula adapter (not served by any registry): a preset offline package in the assets.
package com.mpaas.nebula.adapter.api;

public class MPNebulaOfflineInfo {
    private final String offlinePackageName;
    private final String appId;
    private final String version;

    public MPNebulaOfflineInfo(String offlinePackageName, String appId, String version) {
        this.offlinePackageName = offlinePackageName;
        this.appId = appId;
        this.version = version;
    }

    public String getOfflinePackageName() {
        return offlinePackageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}
