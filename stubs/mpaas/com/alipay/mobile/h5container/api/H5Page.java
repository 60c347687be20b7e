// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): an H5 page (one WebView in the container's H5 activity).
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5Page {
    /** The title view made by the registered H5ViewProvider, or null when none is registered. */
    H5TitleView getH5TitleBar();

    APWebView getWebView();

    H5Bridge getBridge();

    /** A native event (title bar taps and the like): plugins first, then the container, else the page. */
    void sendEvent(String name, JSONObject param);

    /** The start parameters the page was opened with. */
    Bundle getParams();
}
