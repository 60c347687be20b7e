// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): a step of installing an offline H5 app.
package com.alipay.mobile.nebula.appcenter.util;

public enum H5AppInstallStep {
    /** The app is checked against the installed package. */
    PREPARE
}
