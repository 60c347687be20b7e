/*
 * Carries handset details as strings, filled one field at a time through setters with no
 * validation. Unset fields stay null. Of the six fields, only the IMEI can be read back through
 * this class.
 */
package com.galsatix.media.library.domain;

/**
 * 手机信息，由 JsMediaManager.getPhoneInfo 填写；IMEI 用来生成信令登录标识。
 */
public class MobileInfo {
    /**
     * Returned unchanged by getMobileImei, which is null if the IMEI was never set.
     */
    private String mobileImei;
    private String mobileImsi;
    private String mobileModel;
    private String mobileBrand;
    private String mobileNum1;
    private String sysVersion;

    public String getMobileImei() {
        return mobileImei;
    }

    public void setMobileImei(String mobileImei) {
        this.mobileImei = mobileImei;
    }

    public void setMobileImsi(String mobileImsi) {
        this.mobileImsi = mobileImsi;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public void setMobileNum1(String mobileNum1) {
        this.mobileNum1 = mobileNum1;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }
}
