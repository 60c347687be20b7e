// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the preset apps of the app center (a type the container looks up; the stand-in reads nothing from it, the preset app comes from MPaaSNebula.loadOffLineNebula).
package com.alipay.mobile.nebula.provider;

public interface H5AppCenterPresetProvider {
}
