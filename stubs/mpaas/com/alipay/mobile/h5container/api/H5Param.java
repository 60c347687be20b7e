// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the names of the page parameters.
package com.alipay.mobile.h5container.api;

public final class H5Param {
    public static final String APP_ID = "appId";
    public static final String URL = "url";
    public static final String SHOW_TITLEBAR = "showTitleBar";
    public static final String DEFAULT_TITLE = "defaultTitle";
    public static final String BACK_BEHAVIOR = "backBehavior";

    /** How an option-menu slot of the title bar shows. */
    public enum OptionType {
        ICON, TEXT, MENU
    }

    private H5Param() {
    }
}
