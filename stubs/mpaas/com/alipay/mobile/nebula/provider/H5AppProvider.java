// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the installed H5 apps (the container registers its own in QuinoxlessFramework.init).
package com.alipay.mobile.nebula.provider;

public interface H5AppProvider {
    /** The installed version of the app, or null when it is not installed. */
    String getVersion(String appId);
}
