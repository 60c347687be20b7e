// Stand-in for the mPaaS framework (not served by any registry): the context of the micro applications.
package com.alipay.mobile.framework;

import android.content.Context;
import android.os.Bundle;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.H5PageImpl;
import com.alipay.mobile.nebulacore.H5ServiceImpl;

public class MicroApplicationContext {
    private final Context applicationContext;

    MicroApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The one service of the stand-in is the H5 container's H5Service; other names give null. */
    public Object findServiceByInterface(String className) {
        return H5Service.class.getName().equals(className) ? H5ServiceImpl.getInstance() : null;
    }

    /** The H5 app of the top page, or null when no page is open. */
    public MicroApplication getTopApplication() {
        H5Page page = H5ServiceImpl.getInstance().getTopH5Page();
        return page instanceof H5PageImpl ? ((H5PageImpl) page).getApplication() : null;
    }

    /** Opens the H5 app targetAppId (its recorded entry page) with the given start parameters. */
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString("appId", targetAppId);
        H5ServiceImpl.getInstance().startPage(getTopApplication(), new H5Bundle(bundle));
    }
}
