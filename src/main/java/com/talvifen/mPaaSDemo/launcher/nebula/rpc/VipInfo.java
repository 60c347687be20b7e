/*
 * VIP details nested in UserInfo: expiry time and level, both boxed types that may be null.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

public class VipInfo {

    public Long expireTime;

    public Integer level;

}
