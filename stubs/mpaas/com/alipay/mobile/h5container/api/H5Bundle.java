// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the start parameters and listeners of a page.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Bundle {
    private final Bundle params;
    private final List<H5Listener> listeners = new CopyOnWriteArrayList<>();

    public H5Bundle(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public void addListener(H5Listener listener) {
        listeners.add(listener);
    }

    public Bundle getParams() {
        return params;
    }

    public List<H5Listener> getListeners() {
        return listeners;
    }
}
