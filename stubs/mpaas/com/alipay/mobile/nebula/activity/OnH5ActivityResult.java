// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): a receiver of the H5 activity's activity results.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

public interface OnH5ActivityResult {
    void onGetResult(int requestCode, int resultCode, Intent intent);
}
