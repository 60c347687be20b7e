// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the way back from a plugin to the calling page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {
    boolean sendBridgeResult(JSONObject result);

    /** Sends {error: code, errorMessage: name} as the result. */
    boolean sendError(H5Event event, H5Event.Error error);
}
