// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): base of the container's H5 activity.
package com.alipay.mobile.nebula.activity;

import android.app.Activity;
import android.content.Intent;

public class H5BaseActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }
}
