// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): a receiver of the answer to a call.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {
    void onCallBack(JSONObject result);
}
