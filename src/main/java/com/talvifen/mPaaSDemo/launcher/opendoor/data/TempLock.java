/*
 * Lock record whose identity is its MAC. equals and hashCode both use the MAC normalised by
 * StringUtil.getDefaultString, so two locks that differ only in key, name, version or id count as
 * equal and collapse into one entry in hash sets.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import com.talvifen.library.util.StringUtil;

public class TempLock {
    String key;
    String mac;
    String name;
    int version;
    String _id;

    @Override
    public boolean equals(Object object) {
        // Any object that is not a TempLock, including null, is unequal.
        if (!(object instanceof TempLock)) {
            return false;
        }
        TempLock tempLock = (TempLock) object;
        String mac = StringUtil.getDefaultString(this.mac);
        String tempMac = object == null ? "" : StringUtil.getDefaultString(tempLock.getMac());
        return mac.equals(tempMac);
    }

    @Override
    public int hashCode() {
        // Equal objects get equal hashes because this applies the same normalisation to mac as
        // equals does.
        return StringUtil.getDefaultString(this.mac).hashCode();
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

    public int getVersion() {
        return version;
    }

    public String get_id() {
        return _id;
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

    public void setVersion(int version) {
        this.version = version;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
