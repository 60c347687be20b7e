// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): base of a JS-bridge plugin.
package com.alipay.mobile.h5container.api;

/**
 * The container creates a registered plugin once per page, calls onPrepare to learn its actions,
 * then for each call of one of them interceptEvent and, unless that consumed it, handleEvent.
 */
public class H5SimplePlugin {
    public void onPrepare(H5EventFilter filter) {
        // the base plugin adds no actions
    }

    /** True when the plugin consumed the event. The base plugin lets every event pass. */
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /** True when the plugin handled the event. The base plugin handles none. */
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }
}
