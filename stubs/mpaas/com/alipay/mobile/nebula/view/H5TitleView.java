// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the title view of a page, made by the app's H5ViewProvider.
package com.alipay.mobile.nebula.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;

public interface H5TitleView {
    ColorDrawable getContentBgView();

    /** The view the container places above the page's WebView. */
    View getContentView();

    View getDivider();

    View getHdividerInTitle();

    TextView getMainTitleView();

    View getOptionMenuContainer();

    View getOptionMenuContainer(int index);

    View getPopAnchor();

    TextView getSubTitleView();

    String getTitle();

    void openTranslucentStatusBarSupport(int color);

    void releaseViewList();

    void resetTitleColor(int color);

    void setBackgroundColor(int color);

    int getBackgroundColor();

    void setBtIcon(Bitmap bitmap, int index);

    /** The container hands over the page, which gets the title bar's events (sendEvent). */
    void setH5Page(H5Page page);

    void setOptionMenu(JSONObject params);

    void setOptionMenu(String appId, JSONObject params);

    void setOptionType(H5Param.OptionType type);

    void setOptionType(H5Param.OptionType type, int index, boolean single);

    void setSubTitle(String subTitle);

    void setTitle(String title);

    void setTitleColorBlueTheme();

    void setTitleColorWhiteTheme();

    void setTitleTxtColor(int color);

    void showBackButton(boolean show);

    void showOptionMenu(boolean show);

    void switchToBlueTheme();

    void switchToWhiteTheme();

    void enableBackButtonBackground(boolean enable);

    void enableTitleSegControl(boolean enable);

    IH5TinyPopMenu getH5TinyPopMenu();

    void setIH5TinyPopMenu(IH5TinyPopMenu menu);

    void initTitleSegControl(JSONObject params);

    void setBackCloseBtnImage(String image);

    void setBackgroundAlphaValue(int alpha);

    void setIconBlueTheme();

    void setIconWhiteTheme();

    void setImgTitle(Bitmap bitmap);

    void setImgTitle(Bitmap bitmap, String contentDesc);

    View setTitleBarSearch(Bundle params);

    void setTitleView(View view);

    void showBackHome(boolean show);

    void showCloseButton(boolean show);

    void showTitleDisclaimer(boolean show);

    void showTitleLoading(boolean show);

    void switchToTitleBar();
}
