// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the public key that checks offline packages.
package com.alipay.mobile.nebula.provider;

public interface H5PublicRsaProvider {
    String getPublicRsa();
}
