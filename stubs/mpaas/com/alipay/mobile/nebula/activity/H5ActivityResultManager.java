// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): hands the H5 activity's activity results to the registered receivers.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5ActivityResultManager {
    private static final H5ActivityResultManager INSTANCE = new H5ActivityResultManager();
    private final List<OnH5ActivityResult> receivers = new CopyOnWriteArrayList<>();

    public static H5ActivityResultManager getInstance() {
        return INSTANCE;
    }

    public void put(OnH5ActivityResult receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void remove(OnH5ActivityResult receiver) {
        receivers.remove(receiver);
    }

    /** Called by H5BaseActivity.onActivityResult; a receiver may remove itself meanwhile. */
    public void sendResult(int requestCode, int resultCode, Intent intent) {
        for (OnH5ActivityResult receiver : receivers) {
            receiver.onGetResult(requestCode, resultCode, intent);
        }
    }
}
