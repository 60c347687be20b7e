// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the views of a page.
package com.alipay.mobile.nebula.provider;

import android.content.Context;

import com.alipay.mobile.nebula.view.H5TitleView;

public interface H5ViewProvider {
    /** The title view placed above the page's WebView. */
    H5TitleView createTitleView(Context context);
}
