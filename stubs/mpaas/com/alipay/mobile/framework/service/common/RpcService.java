// Stand-in for the mPaaS framework (not served by any registry): the mobile gateway RPC service.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.annotation.Annotation;

/** The stand-in has no gateway, so it offers no RpcService (findServiceByInterface gives null). */
public abstract class RpcService {
    public abstract RpcInvokeContext getRpcInvokeContext(Object rpcProxy);

    public abstract void addRpcInterceptor(Class<? extends Annotation> clazz, RpcInterceptor interceptor);
}
