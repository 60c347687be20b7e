// Stand-in for the mPaaS framework (not served by any registry): base of a service the framework creates.
package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

public abstract class ExternalService {
    protected abstract void onCreate(Bundle bundle);

    protected abstract void onDestroy(Bundle bundle);
}
