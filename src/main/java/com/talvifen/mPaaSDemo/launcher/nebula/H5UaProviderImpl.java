/*
 * Appends a fixed marker string to the container's default user agent, after logging the default.
 * register installs an instance under H5UaProvider's class name. A null default becomes the text
 * null followed by the marker, by Java string concatenation.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.talvifen.library.util.Log;

/**
 * 外界自行处理Ua
 */

public class H5UaProviderImpl implements H5UaProvider {
    private static final String SA_USER_AGENT = "/sa-sdk-ios/sensors-verify/analytics.example?default ";

    public static void register() {
        H5Utils.setProvider(H5UaProvider.class.getName(), new H5UaProviderImpl());
    }

    @Override
    public String getUa(String defaultUaStr) {
        Log.i("H5UaProviderImpl", "getUa() : defaultUaStr = " + defaultUaStr);
        defaultUaStr = defaultUaStr + SA_USER_AGENT;
        return defaultUaStr;
    }
}
