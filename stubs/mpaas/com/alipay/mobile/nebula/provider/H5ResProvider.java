// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): resources the app serves to pages itself (asked for every request of a page).
package com.alipay.mobile.nebula.provider;

import java.io.InputStream;

public interface H5ResProvider {
    boolean contains(String url);

    InputStream getResource(String url);
}
