// Stand-in for the mPaaS framework (not served by any registry): the Quinoxless start callback.
package com.alipay.mobile.framework.quinoxless;

public interface IInitCallback {
    /** Called once the framework has started (from QuinoxlessFramework.init). */
    void onPostInit();
}
