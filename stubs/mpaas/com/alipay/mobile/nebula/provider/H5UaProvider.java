// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the user agent of the pages.
package com.alipay.mobile.nebula.provider;

public interface H5UaProvider {
    /** Gets the WebView's default user agent and returns the one the pages get. */
    String getUa(String defaultUa);
}
