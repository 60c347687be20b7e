// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the container service, found with findServiceByInterface(H5Service.class.getName()).
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;

public interface H5Service {
    /** The most recently opened page that is still alive, or null. */
    H5Page getTopH5Page();

    /** Opens the H5 activity for the "url" (or app "appId") in the bundle's params; false when neither resolves. */
    boolean startPage(MicroApplication app, H5Bundle bundle);
}
