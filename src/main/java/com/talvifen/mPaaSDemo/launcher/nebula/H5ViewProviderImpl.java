package com.talvifen.mPaaSDemo.launcher.nebula;

import android.content.Context;

import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5TitleView;

/**
 * Gives every H5 page the app's own title bar. The JSAPI plugin casts the page's title bar to
 * H5TitleViewImpl, so this must hand out exactly that class.
 */
public class H5ViewProviderImpl implements H5ViewProvider {

    @Override
    public H5TitleView createTitleView(Context context) {
        return new H5TitleViewImpl(context);
    }
}
