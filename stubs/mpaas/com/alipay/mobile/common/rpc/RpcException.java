// Stand-in for the mPaaS RPC library (not served by any registry): a failed RPC call.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(Integer code, String msg) {
        super(msg);
        this.code = code == null ? 0 : code;
    }

    public int getCode() {
        return code;
    }
}
