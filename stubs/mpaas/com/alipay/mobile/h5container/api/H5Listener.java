// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the listener of a page opened with startPage.
package com.alipay.mobile.h5container.api;

public interface H5Listener {
    void onPageCreated(H5Page page);

    void onPageDestroyed(H5Page page);

    void onSessionCreated(H5Session session);

    void onSessionDestroyed(H5Session session);
}
