/*
 * Result of the postPost RPC: name, age and a nested VipInfo, all of which may be null.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

public class UserInfo {

    public String name;

    public Integer age;

    public VipInfo vipInfo;
}
