/*
 * Parameters for the getIdGet RPC call; the boxed types let any field be left null.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

/**
 * 请求对象
 */
public class GetIdGetReq {

    public Integer age;

    public String id;

    public Boolean isMale;
}
