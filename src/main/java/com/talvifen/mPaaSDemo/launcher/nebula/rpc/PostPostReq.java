/*
 * Wraps an AccountInfo as the request body for the postPost RPC call.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

public class  PostPostReq {
    /**
     * 请求体
     */
	public AccountInfo _requestBody;

}
