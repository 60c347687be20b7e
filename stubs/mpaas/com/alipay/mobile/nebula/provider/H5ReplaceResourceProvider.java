// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the bundle whose resources replace the container's.
package com.alipay.mobile.nebula.provider;

public interface H5ReplaceResourceProvider {
    String getReplaceResourcesBundleName();
}
