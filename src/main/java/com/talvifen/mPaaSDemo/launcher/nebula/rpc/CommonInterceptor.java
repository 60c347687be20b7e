/*
 * Three RpcInterceptor hooks wrap each gateway call. preHandle logs the class, the method and the
 * JSON of the arguments before the call. postHandle logs the value held in the retValue
 * thread-local, and exceptionHandle logs the RpcException's code and message. Logging is their
 * only effect.
 */
package com.talvifen.mPaaSDemo.launcher.nebula.rpc;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.talvifen.library.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * RPC interceptor for the mPaaS gateway calls (RpcDemoClient): logs each call, its result and its
 * failure, and lets every call go on unchanged.
 */
public class CommonInterceptor implements RpcInterceptor {

    private static final String TAG = "CommonInterceptor";

    @Override
    public boolean preHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz,
                             Method method, Object[] args, Annotation annotation,
                             ThreadLocal<Map<String, Object>> extParams) throws RpcException {
        // The arguments are serialised whole with fastjson, so the full request body goes to the
        // log.
        Log.i(TAG, "rpc " + clazz.getSimpleName() + "." + method.getName() + " args=" + JSON.toJSONString(args));
        return true;
    }

    @Override
    public boolean postHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz,
                              Method method, Object[] args, Annotation annotation) throws RpcException {
        // The null check keeps a missing holder from throwing here. Only the method name is
        // logged, not the class, so overloads or same-named methods on different clients log
        // alike.
        Log.i(TAG, "rpc " + method.getName() + " result=" + JSON.toJSONString(retValue == null ? null : retValue.get()));
        return true;
    }

    @Override
    public boolean exceptionHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz,
                                   Method method, Object[] args, RpcException exception, Annotation annotation)
            throws RpcException {
        Log.e(TAG, "rpc " + method.getName() + " failed: " + exception.getCode() + " " + exception.getMessage());
        return true;
    }
}
