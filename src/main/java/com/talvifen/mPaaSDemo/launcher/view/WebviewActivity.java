/*
 * Opens a web page in a WebView; the url, the title text and whether the title bar shows come from
 * intent extras under the URL, TITLE_NAME and IS_SHOW_TITLE keys.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class WebviewActivity extends BaseActivity {
    /**
     * Extra keys read in onCreate; callers put their values under these names.
     */
    public static final String URL = "URL";
    public static final String TITLE_NAME = "TITLE_NAME";
    public static final String IS_SHOW_TITLE = "IS_SHOW_TITLE";
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.view_title)
    CommonTitleBar commonTitleBar;

    private String url;
    private String titleName;
    private boolean isShowTitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_webview);
        // Binds the fields from the layout before the code below uses them.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(URL);
            titleName = intent.getStringExtra(TITLE_NAME);
            // The title bar stays visible unless the extra is false.
            isShowTitle = intent.getBooleanExtra(IS_SHOW_TITLE, true);
        }

        if (!StringUtil.isStringNullOrEmpty(titleName)) {
            commonTitleBar.setTitle(titleName);
        } else {
            // An empty or absent title clears the title instead of leaving one in place.
            commonTitleBar.setTitleNull();
        }
        if (!isShowTitle) {
            commonTitleBar.setVisibility(View.GONE);
        }

        if (!StringUtil.isStringNullOrEmpty(url)) {
            webView.loadUrl(url);
            // The same url is also passed to the Sensors Data helper right after loading.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }
}
