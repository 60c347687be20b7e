/*
 * Carries the username and password that PostPostReq wraps as the post request body.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

/**
 * 用于post接口的请求体参数
 */
public class AccountInfo {

    public String username;

    public String password;
}
