/*
 * Declares the RPC operations this client can call. @OperationType binds each method to a remote
 * operation name, and each method is marked @SignCheck. The get and exception calls return
 * strings, and the post call returns a UserInfo.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;

/**
 * Rpc服务接口定义
 */
public interface RpcDemoClient {

    @OperationType("com.antcloud.request.get")
    @SignCheck
    String getIdGet(GetIdGetReq req);

    @OperationType("com.antcloud.request.post")
    @SignCheck
    UserInfo postPost(PostPostReq req);

    @OperationType("com.antcloud.request.exception")
    @SignCheck
    String exceptionGet();
}
