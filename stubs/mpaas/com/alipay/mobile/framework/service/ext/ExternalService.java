// Stand-in for the mPaaS framework (not served by any registry): base of a service the framework creates.
package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

public abstract class ExternalService {
    /** Called by the framework when it starts the service (MicroApplicationContext.registerService). */
    public final void create(Bundle bundle) {
        onCreate(bundle);
    }

    protected abstract void onCreate(Bundle bundle);

    protected abstract void onDestroy(Bundle bundle);
}
