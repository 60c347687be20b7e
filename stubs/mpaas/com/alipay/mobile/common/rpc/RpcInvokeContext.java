// Stand-in for the mPaaS RPC library (not served by any registry): per-proxy RPC call settings.
package com.alipay.mobile.common.rpc;

import java.util.Map;

public interface RpcInvokeContext {
    void setTimeout(long timeoutMillis);

    void setRequestHeaders(Map<String, String> headers);
}
