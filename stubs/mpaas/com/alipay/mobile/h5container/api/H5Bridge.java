// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the JS bridge of a page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5Bridge {
    /** Routes a call from the page to the plugin registered for its action. */
    void sendToNative(H5Event event);

    /** Fires the event name at the page's document, with the param's fields on the JS event. */
    void sendToWeb(String name, JSONObject param, H5CallBack callBack);

    /** As sendToWeb, with the data wrapped as {data: data} (the page reads event.data). */
    void sendDataWarpToWeb(String name, JSONObject data, H5CallBack callBack);
}
