// Stand-in for the mPaaS Nebula adapter (not served by any registry): registration of JS-bridge plugins.
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebulacore.H5ServiceImpl;

public final class MPNebula {
    private MPNebula() {
    }

    /**
     * Registers the H5SimplePlugin class for the actions (events). Each page creates it once, when the
     * first of these actions is called. Scope "page" is the only scope the stand-in has.
     */
    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        H5ServiceImpl.registerPlugin(className, events);
    }
}
