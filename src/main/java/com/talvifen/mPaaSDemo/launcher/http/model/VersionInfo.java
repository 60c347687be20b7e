/*
 * Holds one version check result: a download url, a numeric version code, a display name and
 * description, and two update flags. It is a plain bean with no validation or derived values, and
 * toString prints every field for logging.
 */
package com.talvifen.mPaaSDemo.launcher.http.model;

/**
 * 版本信息
 */
public class VersionInfo {
    /**
     * Null until set; toString then prints url='null'.
     */
    private String url;
    /**
     * Defaults to 0 when never set.
     */
    private int version;
    private String versionName;
    private String versionDesc;
    /**
     * Both flags are stored exactly as given; nothing here derives them from the version numbers.
     */
    private boolean hasNewVersion;
    private boolean hasNewLocalVersion;

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isHasNewLocalVersion() {
        return hasNewLocalVersion;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewLocalVersion(boolean hasNewLocalVersion) {
        this.hasNewLocalVersion = hasNewLocalVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "url='" + url + '\'' +
                ", version=" + version +
                ", versionName='" + versionName + '\'' +
                ", versionDesc='" + versionDesc + '\'' +
                ", hasNewVersion=" + hasNewVersion +
                ", hasNewLocalVersion=" + hasNewLocalVersion +
                '}';
    }
}
