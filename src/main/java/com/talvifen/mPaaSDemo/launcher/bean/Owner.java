/*
 * Serializable bean holding eight String fields about an owner, with plain getters and setters. It
 * does no validation, and each field stays null until its setter runs.
 */
package com.talvifen.mPaaSDemo.launcher.bean;

import java.io.Serializable;

/**
 * Every field is a String, so default serialization covers the whole object, for example when it
 * is passed in an Intent extra or Bundle.
 */
public class Owner implements Serializable {
    private String ownerinfoId;
    private String ownerName;
    private String ownerPhone;
    private String ownerCardType;
    private String ownerIdcard;
    private String ownerAddress;
    private String ownerSex;
    private String customerGuid;

    public String getCustomerGuid() {
        return customerGuid;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getOwnerCardType() {
        return ownerCardType;
    }

    public String getOwnerIdcard() {
        return ownerIdcard;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getOwnerSex() {
        return ownerSex;
    }

    public String getOwnerinfoId() {
        return ownerinfoId;
    }

    /**
     * Setters store the value as given, with no trimming or null check.
     */
    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public void setOwnerCardType(String ownerCardType) {
        this.ownerCardType = ownerCardType;
    }

    public void setOwnerIdcard(String ownerIdcard) {
        this.ownerIdcard = ownerIdcard;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public void setOwnerSex(String ownerSex) {
        this.ownerSex = ownerSex;
    }

    public void setOwnerinfoId(String ownerinfoId) {
        this.ownerinfoId = ownerinfoId;
    }
}
