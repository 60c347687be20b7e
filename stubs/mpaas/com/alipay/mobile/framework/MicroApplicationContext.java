// Stand-in for the mPaaS framework (not served by any registry): the context of the micro applications.
package com.alipay.mobile.framework;

import android.content.Context;
import android.os.Bundle;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.H5PageImpl;
import com.alipay.mobile.nebulacore.H5ServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final Context applicationContext;
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    MicroApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The H5 container's H5Service, or a service registered under the name; else null. */
    public Object findServiceByInterface(String className) {
        return H5Service.class.getName().equals(className) ? H5ServiceImpl.getInstance() : services.get(className);
    }

    /** Registers the service under its interface name; an ExternalService is started (onCreate) here. */
    public <T> boolean registerService(String className, T service) {
        services.put(className, service);
        if (service instanceof ExternalService) {
            ((ExternalService) service).create(null);
        }
        return true;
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
