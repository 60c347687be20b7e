// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the activity that shows an H5 page.
package com.alipay.mobile.nebulacore;

import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.nebula.activity.H5BaseActivity;

import java.util.Collections;
import java.util.List;

public class H5Activity extends H5BaseActivity {
    private H5PageImpl page;
    private List<H5Listener> listeners = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5Bundle bundle = H5ServiceImpl.getInstance().takeBundle(getIntent().getIntExtra(H5ServiceImpl.EXTRA_SESSION, -1));
        Bundle params = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        if (bundle != null) {
            listeners = bundle.getListeners();
        }
        String url = getIntent().getStringExtra(H5ServiceImpl.EXTRA_URL);
        page = new H5PageImpl(this, params, url != null ? url : H5ServiceImpl.resolveUrl(params));
        H5ServiceImpl.getInstance().addPage(page);
        for (H5Listener listener : listeners) {
            listener.onSessionCreated(page.getSession());
            listener.onPageCreated(page);
        }
        page.load();
    }

    public H5PageImpl getPage() {
        return page;
    }

    @Override
    public void onBackPressed() {
        page.back();
    }

    @Override
    protected void onDestroy() {
        H5ServiceImpl.getInstance().removePage(page);
        for (H5Listener listener : listeners) {
            listener.onPageDestroyed(page);
            listener.onSessionDestroyed(page.getSession());
        }
        page.getWebView().getView().destroy();
        super.onDestroy();
    }
}
