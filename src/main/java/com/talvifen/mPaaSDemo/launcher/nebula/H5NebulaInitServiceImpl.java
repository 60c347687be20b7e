/*
 * Registers the app's Nebula H5 providers when the service is created. Each provider is stored
 * through H5Utils.setProvider under its interface's class name. They cover app-center presets, a
 * replacement-resource bundle name, views, local resources, user agent, public RSA key and
 * extended config. onDestroy does nothing, so nothing is unregistered.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import android.os.Bundle;

import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;
import com.alipay.mobile.nebula.provider.H5PublicRsaProvider;
import com.alipay.mobile.nebula.provider.H5ReplaceResourceProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.nebula.adapter.api.H5ExtConfigProvider;

public class H5NebulaInitServiceImpl extends H5NebulaInitService {

    @Override
    protected void onCreate(Bundle bundle) {

        H5Utils.setProvider(H5AppCenterPresetProvider.class.getName(), new H5AppCenterPresetProviderImpl());

        // The anonymous provider only names the bundle whose resources the container uses as
        // replacements; the name is returned unchanged on every call.
        H5Utils.setProvider(H5ReplaceResourceProvider.class.getName(), new H5ReplaceResourceProvider() {
            @Override
            public String getReplaceResourcesBundleName() {
                return "com-mpaas-nebula-adapter-mpaasnebulaadapter";
            }
        });

        H5Utils.setProvider(H5ViewProvider.class.getName(), new H5ViewProviderImpl());

        // The resource and user-agent classes register themselves through static helpers, keyed by
        // interface class name like the other calls here.
        H5ResProviderImpl.register();

        H5UaProviderImpl.register();

        H5Utils.setProvider(H5PublicRsaProvider.class.getName(), new H5RsaProviderImpl());

        // With this provider installed, the container reads h5_shouldverifyapp as YES.
        H5Utils.setProvider(H5ExtConfigProvider.class.getName(), new H5ExtConfigProviderImpl());


    }

    @Override
    protected void onDestroy(Bundle bundle) {

    }

}
