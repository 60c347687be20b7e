// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the session a page runs in.
package com.alipay.mobile.h5container.api;

public interface H5Session {
    String getId();
}
