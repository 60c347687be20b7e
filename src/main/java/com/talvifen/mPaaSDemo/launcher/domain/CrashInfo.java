/*
 * Holds one app crash record: when it happened, the app and system versions, the crash text and
 * device details, keyed by an int _id. Table and column names are attached through annotations on
 * the getters, not the fields. The setters carry no annotations, so each stored value is exposed
 * only through its annotated getter.
 */
package com.talvifen.mPaaSDemo.launcher.domain;

import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Id;
import com.talvifen.mPaaSDemo.launcher.db.annotation.PrimaryKey;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;

/**
 * 描述：CrashInfo.java  App 崩溃日志
 *
 */
@Table(name = "CrashInfoTable")
public class CrashInfo {

    private int _id;
    private String crashTime;           //  发生异常的时间
    private String appVersion;          //  App 版本号
    private String androidVersion;      //  运行的系统版本号
    private String crashInfo;           //  异常信息
    private String deviceInfo;          //  设备信息

    @Column(name = "androidVersion")
    public String getAndroidVersion() {
        return androidVersion;
    }

    @Column(name = "appVersion")
    public String getAppVersion() {
        return appVersion;
    }

    @Column(name = "crashInfo")
    public String getCrashInfo() {
        return crashInfo;
    }

    @Column(name = "crashTime")
    public String getCrashTime() {
        return crashTime;
    }

    @Column(name = "deviceInfo")
    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Column(name = "_id")
    @PrimaryKey
    @Id
    public int get_id() {
        return _id;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
