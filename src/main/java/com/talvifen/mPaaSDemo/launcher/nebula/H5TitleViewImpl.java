/*
 * Implements the Nebula H5 container's title bar for web pages: it inflates one navigation-bar
 * layout, wires its title, back, close and two option-button slots, and turns taps into page
 * events. Option slots are kept in parallel lists indexed 0 and 1, and both the menu-configuration
 * and visibility helpers address a slot by that index. setOptionMenu reads the page's JSON, fills
 * the slots through setOptionMenuInternal and setOptionType, and records how many slots are in use
 * for showOptionMenu. A persisted "isInitFinish" flag keeps the back button hidden until the first
 * option-menu call sets it. Each layout change to the options ends by recomputing symmetric title
 * margins in setTitleCenter.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5StatusBarUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5TitleBarFrameLayout;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.IH5TinyPopMenu;
import com.bumptech.glide.Glide;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MainActivity;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable child view uses this instance as its click listener, so onClick tells them apart
 * by identity.
 */
public class H5TitleViewImpl implements H5TitleView, View.OnClickListener {

    private static final String TAG = "H5TitleViewImpl";
    private H5TitleBarFrameLayout contentView;
    private View contentTitleView;
    private TextView mTitleView, mSubTitleView;
    private View mCloseButton;
    private ImageView mBackButton;
    private H5Page h5Page;
    /**
     * Fallback text color for option buttons, set by switchToWhiteTheme and switchToBlueTheme; the
     * theme switch itself does not recolor option text already shown.
     */
    private int defaultColor;
    private Context mContext;
    private String title;

    /**
     * These four lists hold the two option slots in index order (entry 0 is the first slot, entry
     * 1 the second), so the same index picks matching views in each list.
     */
    public List<View> h5NavOptionsList = new ArrayList<>();
    public List<TextView> btMenuList = new ArrayList<>();
    public List<ImageView> btIconList = new ArrayList<>();
    public List<TextView> btTextList = new ArrayList<>();
    private View mTitleRView;
    private View mLeftRView;
    private View mRightRView;
    /**
     * In-memory copy of the persisted flag; while false, the back button stays hidden and
     * setBackButtonVisible ignores requests.
     */
    private boolean isInitFinish;
    private View vDivider;
    private View hDivider;
    public View h5NavOptions;
    public View h5NavOptionsLeft;
    public View h5NavOptions1;
    private View statusBarAdjustView;
    public ImageView btIcon;
    public TextView btText;
    public TextView btMenu;
    public TextView btRedDot;
    public TextView btRedDot1;
    public ImageView btIcon1;
    public TextView btText1;
    public TextView btMenu1;

    /**
     * Number of option slots the last setOptionMenu configured (0, 1 or 2); showOptionMenu uses it
     * to decide which containers to reveal.
     */
    private int visibleOptionNum = 0;


    public H5TitleViewImpl(Context context) {
        mContext = context;
        ViewGroup parent = null;
        if (mContext instanceof Activity) {
            // The Activity's content frame is passed only so the inflater can build layout params;
            // attachToRoot is false, so the bar is not added to it here.
            parent = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        }
        contentView = (H5TitleBarFrameLayout) LayoutInflater.from(mContext).inflate(R.layout.h5_navigation_bar, parent, false);
        ColorDrawable colorDrawable = contentView.getContentBgView();
        colorDrawable.setColor(mContext.getResources().getColor(R.color.h5_default_titlebar_color));
        contentTitleView = contentView.findViewById(R.id.h5_title_bar_layout_p);

        mTitleView = contentView.findViewById(R.id.h5_tv_title);
        mTitleView.setOnClickListener(this);
        mSubTitleView = contentView.findViewById(R.id.h5_tv_subtitle);
        mSubTitleView.setOnClickListener(this);
        mCloseButton = contentView.findViewById(R.id.h5_nav_close);
        mCloseButton.setOnClickListener(this);
        mBackButton = contentView.findViewById(R.id.h5_tv_nav_back);
        mBackButton.setOnClickListener(this);
        mTitleRView = contentView.findViewById(R.id.h5_rl_title);
        mLeftRView = contentView.findViewById(R.id.view_left);
        mRightRView = contentView.findViewById(R.id.view_right);
        // The back button starts hidden until some earlier or current setOptionMenu call has
        // stored "isInitFinish" as true.
        isInitFinish = SPManager.getInstance(mContext).get("isInitFinish", false);
        if (!isInitFinish) {
            mBackButton.setVisibility(View.GONE);
        }

        vDivider = contentView.findViewById(R.id.h5_v_divider);
        hDivider = contentView.findViewById(R.id.h5_h_divider_intitle);
        hDivider.setVisibility(View.GONE);
        h5NavOptions = contentView.findViewById(R.id.h5_nav_options);
        h5NavOptionsLeft = contentView.findViewById(R.id.h5_nav_options_left);
        h5NavOptions1 = contentView.findViewById(R.id.h5_nav_options1);

        statusBarAdjustView = contentView.findViewById(R.id.h5_status_bar_adjust_view);
        btIcon = contentView.findViewById(R.id.h5_bt_image);
        btText = contentView.findViewById(R.id.h5_bt_text);
        btMenu = contentView.findViewById(R.id.h5_bt_options);
        btRedDot = contentView.findViewById(R.id.h5_bt_dot_number);
        btRedDot1 = contentView.findViewById(R.id.h5_bt_dot_number1);

        btIcon1 = contentView.findViewById(R.id.h5_bt_image1);
        btText1 = contentView.findViewById(R.id.h5_bt_text1);
        btMenu1 = contentView.findViewById(R.id.h5_bt_options1);

        // Slot order matters: index 0 is h5NavOptions with btIcon, btText and btMenu; index 1 is
        // h5NavOptions1 with the views suffixed 1.
        h5NavOptionsList.add(h5NavOptions);
        h5NavOptionsList.add(h5NavOptions1);

        btIconList.add(btIcon);
        btIconList.add(btIcon1);
        btTextList.add(btText);
        btTextList.add(btText1);
        btMenuList.add(btMenu);
        btMenuList.add(btMenu1);

        btText.setOnClickListener(this);
        btIcon.setOnClickListener(this);
        btText1.setOnClickListener(this);
        btIcon1.setOnClickListener(this);
        btMenu.setOnClickListener(this);
        btMenu1.setOnClickListener(this);

        // Ends with the status-bar spacer visible and the white theme applied, which also gives
        // defaultColor its first value.
        showStatusBar();
        switchToWhiteTheme();

    }

    /**
     * With single true only entry i changes; otherwise entries 0 to i-1 change, so i = 2 with
     * single false sets both slots. Nothing happens when the list is empty, for example after
     * releaseViewList.
     */
    private void ctrlbtIcon(int i, int visible, boolean single) {
        if (!isOutOfBound(i, btIconList.size())) {
            if (single) {
                btIconList.get(i).setVisibility(visible);
            } else {
                for (int j = 0; j < i; j++) {
                    btIconList.get(j).setVisibility(visible);
                }
            }
        }
    }

    private void ctrlbtMenu(int i, int visible, boolean single) {
        if (!isOutOfBound(i, btMenuList.size())) {
            if (single) {
                btMenuList.get(i).setVisibility(visible);
            } else {
                for (int j = 0; j < i; j++) {
                    btMenuList.get(j).setVisibility(visible);
                }
            }
        }
    }

    private void ctrlbtText(int i, int visible, boolean single) {
        if (!isOutOfBound(i, btTextList.size())) {
            if (single) {
                btTextList.get(i).setVisibility(visible);
            } else {
                for (int j = 0; j < i; j++) {
                    btTextList.get(j).setVisibility(visible);
                }
            }
        }
    }

    /**
     * Configures slot i from one menu JSON object: text color, then either a text label or an
     * icon, then the red-dot badge. A non-empty "title" wins over "icon" and "icontype".
     */
    private void setOptionMenuInternal(JSONObject menu, int i) {
        String title = H5Utils.getString(menu, "title");
        String icon = H5Utils.getString(menu, "icon");
        String iconType = H5Utils.getString(menu, "icontype");
        String contentDesc = H5Utils.getString(menu, "contentDesc");
        String color = H5Utils.getString(menu, "color");
        // A numeric "redDot" is read first with -1 as default; a non-empty string value is then
        // re-parsed, so both 5 and "5" give 5.
        int redDotInt = H5Utils.getInt(menu, "redDot", -1);
        String redDot = H5Utils.getString(menu, "redDot");
        if (!TextUtils.isEmpty(redDot)) {
            redDotInt = StringUtil.parseInt(redDot);
        }
        int currentColor = defaultColor;
        if (!TextUtils.isEmpty(color)) {
            try {
                currentColor = Color.parseColor(color);
            } catch (Throwable e) {
                // ignore
            }
            // Alpha is forced to full, so "#80336699" is drawn as opaque 0xFF336699; if parsing
            // fails, defaultColor is used and also made opaque.
            currentColor = currentColor | 0xff000000;
            btTextList.get(i).setTextColor(currentColor);
        } else {
            // Without a "color" key both slots' text colors are reset to defaultColor, not only
            // slot i.
            H5Log.d(TAG, "setOptionMenuInternal currentColor is " + (mTitleView.getCurrentTextColor() | 0xff000000));
            currentColor = defaultColor;
            btText.setTextColor(currentColor);
            btText1.setTextColor(currentColor);
        }
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
            btTextList.get(i).setText(title);
            setOptionType(H5Param.OptionType.TEXT, i, true);
            btTextList.get(i).setContentDescription(title);

        } else if (!TextUtils.isEmpty(icon) || !TextUtils.isEmpty(iconType)) {
            if (!TextUtils.isEmpty(icon)) {
                // An icon that is not an http or https URL is treated as inline base64 data and
                // turned into a local image file before loading.
                if (!icon.startsWith("http://") && !icon.startsWith("https://")) {

                    // "title_icon" stores a JSON object mapping each icon string to the file
                    // written for it, so repeated menus reuse one file instead of decoding again;
                    // a mapped path whose file is gone is treated as a miss.
                    String saveicon = SPManager.getInstance(mContext).get("title_icon", "");
                    String localfile = "";
                    if (!StringUtil.isStringNullOrEmpty(saveicon)) {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(saveicon);
                            localfile = jsonObject.optString(icon);
                            if (StringUtil.isStringNullOrEmpty(localfile) || !FileUtil.fileExist(localfile)) {
                                localfile = "";
                            }
                        } catch (Exception e) {
                            // unreadable cache, start a new one
                            saveicon = "";
                        }
                    }
                    if (StringUtil.isStringNullOrEmpty(localfile)) {
                        // A miss writes the decoded data to a new UUID-named .jpg in the app
                        // folder and adds the entry to the stored mapping.
                        localfile = PublicUtil.getAppFile(mContext) + "/" + CommonUtil.getUUID() + ".jpg";
                        FileUtil.saveBase64Data(mContext, icon, localfile);
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject();
                            if (!StringUtil.isStringNullOrEmpty(saveicon)) {
                                jsonObject = new org.json.JSONObject(saveicon);
                            }
                            jsonObject.put(icon, localfile);
                            SPManager.getInstance(mContext).put("title_icon", jsonObject.toString());
                        } catch (Exception e) {

                        }
                    }
                    icon = localfile;
                }
                setOptionType(H5Param.OptionType.ICON, i, true);

                // Glide loads either the remote URL or the local file path chosen above into this
                // slot's icon view.
                Glide.with(mContext).load(icon).into(btIconList.get(i));
            }
            if (!TextUtils.isEmpty(contentDesc)) {
                btIconList.get(i).setContentDescription(contentDesc);
            }
        }
        // Badge rule: only positive counts show; 7 shows "7", 120 shows the three-dot string. Slot
        // 0 uses btRedDot, any higher index btRedDot1; a zero or negative count leaves the badge
        // as setOptionMenu hid it.
        if (i == 0) { //显示红点数目
            if (redDotInt > 0) {
                if (redDotInt > 99) {
                    btRedDot.setText("···");
                } else {
                    btRedDot.setText(redDotInt + "");
                }
                btRedDot.setVisibility(View.VISIBLE);
            }
        } else if (i > 0) {
            if (redDotInt > 0) {
                if (redDotInt > 99) {
                    btRedDot1.setText("···");
                } else {
                    btRedDot1.setText(redDotInt + "");
                }
                btRedDot1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ColorDrawable getContentBgView() {
        return contentView.getContentBgView();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public View getDivider() {
        return vDivider;
    }

    @Override
    public View getHdividerInTitle() {
        return hDivider;
    }

    @Override
    public TextView getMainTitleView() {
        return mTitleView;
    }

    @Override
    public View getOptionMenuContainer() {
        return h5NavOptions;
    }

    /**
     * The first slot's menu view serves as the anchor for pop-up menus.
     */
    @Override
    public View getPopAnchor() {
        return btMenu;
    }

    @Override
    public TextView getSubTitleView() {
        return mSubTitleView;
    }

    /**
     * Returns the stored title, which setTitle blanks when the page title looks like a URL.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public void hideStatusBar() {
        Log.i(TAG, "hideStatusBar");
        statusBarAdjustView.setVisibility(View.GONE);
    }

    /**
     * Hides both the title row and the status-bar spacer; showTitlebar reverses both.
     */
    public void hideTitlebar() {
        Log.i(TAG, "hideTitlebar");
        contentTitleView.setVisibility(View.GONE);
        hideStatusBar();
    }

    /**
     * Every exit path calls trackViewOnClick with the clicked view, including the early return
     * when no page is attached.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (h5Page == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        JSONObject param = null;
        String event = null;
        String option = null;
        if (v == mBackButton) {
            event = "h5ToolbarBack";
        } else if (v == mCloseButton) {
            event = "h5ToolbarClose";
        } else if (v.equals(btIcon) || v.equals(btText)) {
            param = new JSONObject();
            param.put("index", 0);
            if (v.equals(btText)) {
                option = btText.getText().toString();
            }
            event = "optionMenu";
        } else if (v.equals(btIcon1) || v.equals(btText1)) {
            param = new JSONObject();
            param.put("index", 1);
            if (v.equals(btText1)) {
                option = btText1.getText().toString();
            }
            event = "optionMenu";
        } else if (v.equals(btMenu) || v.equals(btMenu1)) {
            param = new JSONObject();
            param.put("fromMenu", true);
            param.put("index", v.equals(btMenu) ? 0 : 1);
            if (v.equals(btText1)) {
                option = btText1.getText().toString();
            }
            event = "optionMenu";
        } else if (v.equals(mTitleView)) {
            event = "titleClick";
        } else if (v.equals(mSubTitleView)) {
            event = "subtitleClick";
        }
        // When the tapped label equals this fixed string, MainActivity is started with action
        // "display" and no event reaches the page.
        if ("测试".equals(option)) {
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mainIntent.setAction("display");
            mContext.startActivity(mainIntent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (!TextUtils.isEmpty(event))
            h5Page.sendEvent(event, param);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void openTranslucentStatusBarSupport(int color) {
        Log.i(TAG, "openTranslucentStatusBarSupport : color = " + color);
        // The spacer view below the status bar is sized to the status bar's height; a height of 0
        // leaves everything unchanged.
        if (H5StatusBarUtils.isSupport()) {
            int height = H5StatusBarUtils.getStatusBarHeight(mContext);
            if (height == 0)
                return;
            ViewGroup.LayoutParams params = statusBarAdjustView.getLayoutParams();
            params.height = height;
            statusBarAdjustView.setLayoutParams(params);

            int nrColor = color;
            if (color == 1325400064) {
                nrColor = R.color.h5_default_titlebar_color;
            }
            try {
                // Casting mContext to Activity can throw if the bar was built from another
                // Context; the catch logs that and skips the font change.
                H5StatusBarUtils.setTransparentColor((Activity) mContext, 0);
                // -1 as an ARGB int is opaque white, so a white background switches the status bar
                // to dark font.
                if (nrColor == -1) {

                    PublicUtil.setStatusBarDarkFont((Activity) mContext, true);
                }
            } catch (Exception e) {
                H5Log.e(TAG, e);

            }
        }
    }

    /**
     * After this, the index-based helpers find empty lists and change nothing.
     */
    @Override
    public void releaseViewList() {
        if (h5NavOptionsList != null) {
            h5NavOptionsList.clear();
        }
        if (btIconList != null) {
            btIconList.clear();
        }
        if (btTextList != null) {
            btTextList.clear();
        }
        if (btMenuList != null) {
            btMenuList.clear();
        }
    }

    @Override
    public void resetTitleColor(int i) {
        Log.i(TAG, "resetTitleColor : i = " + i);
    }

    /**
     * Has no effect until isInitFinish is true, so the back button cannot be shown before the
     * first option-menu setup.
     */
    public void setBackButtonVisible(boolean visible) {
        Log.i(TAG, "setBackButtonVisible = " + visible);
        if (!isInitFinish)
            return;
        if (visible)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);
    }

    /**
     * Besides recoloring the bar background, this re-runs the status bar setup with the same
     * color, which decides dark or light status-bar font.
     */
    @Override
    public void setBackgroundColor(int color) {
        Log.i(TAG, "setBackgroundColor : color = " + color);
        contentView.getContentBgView().setColor(color);
        openTranslucentStatusBarSupport(color);
    }


    @Override
    public void setBtIcon(Bitmap bitmap, int index) {
        if (!isOutOfBound(index, btIconList.size())) {
            ImageView img = btIconList.get(index);
            img.setImageBitmap(bitmap);

        }
    }

    @Override
    public void setH5Page(H5Page h5Page) {
        this.h5Page = h5Page;
    }

    /**
     * Same as the two-argument form with no appId.
     */
    @Override
    public void setOptionMenu(JSONObject params) {
        Log.i(TAG, "setOptionMenu : params = " + params.toString());
        setOptionMenu(null, params);
    }

    /**
     * Applies the type to slot 0 only.
     */
    @Override
    public void setOptionType(H5Param.OptionType optionType) {
        Log.i(TAG, "setOptionType");
        setOptionType(optionType, 0, true);
    }

    @Override
    public void setSubTitle(String subTitle) {
        if (!StringUtil.isStringNullOrEmpty(subTitle)) {
            mSubTitleView.setVisibility(View.VISIBLE);
            mSubTitleView.setText(subTitle);
        } else {
            mSubTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(String s) {
        Log.i(TAG, "setTitle : s = " + s);
        title = s;
        if (StringUtil.getDefaultString(title).startsWith("http://") || StringUtil.getDefaultString(title).startsWith("https://")) {
            title = "";
        }
        mTitleView.setText(title);
    }

    /**
     * Keeps the title centered by giving it equal left and right margins equal to the wider of the
     * left area and the visible option area. measure(0, 0) asks each view for its unconstrained
     * width. Example: left area 48 px, slot widths 60 px and 40 px, 5 dp being 15 px at density 3
     * gives 115 px, so both margins become 115 px.
     */
    public void setTitleCenter() {
        mLeftRView.measure(0, 0);
        h5NavOptions.measure(0, 0);
        h5NavOptions1.measure(0, 0);
        int leftRWidth = mLeftRView.getMeasuredWidth();
        int leftWidth = 0;
        if (h5NavOptions.getVisibility() == View.VISIBLE) {
            leftWidth += h5NavOptions.getMeasuredWidth();
        }

        if (h5NavOptions1.getVisibility() == View.VISIBLE) {
            leftWidth += h5NavOptions1.getMeasuredWidth();
            // The 5 dp adds the gap between the two slots when the second one is visible.
            leftWidth += ViewUtil.dp2px(mContext, 5f);
        }

        if (leftWidth > leftRWidth) {
            leftRWidth = leftWidth;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleRView.getLayoutParams();
        layoutParams.leftMargin = leftRWidth;
        layoutParams.rightMargin = leftRWidth;
        mTitleRView.setLayoutParams(layoutParams);
    }

    @Override
    public void setTitleColorBlueTheme() {
        Log.i(TAG, "setTitleColorBlueTheme()");
    }

    @Override
    public void setTitleColorWhiteTheme() {
        Log.i(TAG, "setTitleColorWhiteTheme()");
    }

    /**
     * Changes only the title and subtitle; option text keeps defaultColor or its menu color.
     */
    @Override
    public void setTitleTxtColor(int color) {
        mTitleView.setTextColor(color);
        mSubTitleView.setTextColor(color);
    }

    @Override
    public void showBackButton(boolean show) {
        Log.i(TAG, "showBackButton = " + show);
        setBackButtonVisible(show);
    }

    /**
     * show true with visibleOptionNum 1 reveals only the first slot; 2 or more reveals both; 0
     * changes nothing. Margins are recomputed either way.
     */
    @Override
    public void showOptionMenu(boolean show) {
        Log.i(TAG, "showOptionMenu = " + show);
        if (show) {
            if (visibleOptionNum == 1) {
                h5NavOptions1.setVisibility(View.GONE);
                h5NavOptions.setVisibility(View.VISIBLE);
            } else if (visibleOptionNum >= 2) {
                h5NavOptions1.setVisibility(View.VISIBLE);
                h5NavOptions.setVisibility(View.VISIBLE);
            }
        } else {
            h5NavOptions1.setVisibility(View.GONE);
            h5NavOptions.setVisibility(View.GONE);
        }
        setTitleCenter();
    }

    public void showStatusBar() {
        Log.i(TAG, "showStatusBar");
        statusBarAdjustView.setVisibility(View.VISIBLE);
    }

    public void showTitlebar() {
        Log.i(TAG, "showTitlebar");
        contentTitleView.setVisibility(View.VISIBLE);
        showStatusBar();
    }

    /**
     * Both themes set defaultColor, the title color and the back icon; option colors pick up
     * defaultColor on the next setOptionMenuInternal call.
     */
    @Override
    public void switchToBlueTheme() {
        Log.i(TAG, "switchToBlueTheme()");
        defaultColor = mContext.getResources().getColor(R.color.ebei_black);
        mTitleView.setTextColor(defaultColor);
        mBackButton.setImageResource(R.drawable.ebei_btn_back);
    }

    @Override
    public void switchToWhiteTheme() {
        Log.i(TAG, "switchToWhiteTheme()");
        defaultColor = mContext.getResources().getColor(R.color.ebei_white);
        mTitleView.setTextColor(defaultColor);
        mBackButton.setImageResource(R.drawable.ebei_btn_back_white);
    }

    /**
     * Reads "reset", "override", "menus", "title" and "icon" from params. The first call also sets
     * and persists isInitFinish, which unblocks the back button.
     */
    @Override
    public void setOptionMenu(String s, JSONObject params) {
        Log.i(TAG, "setOptionMenu : appId = " + s + ",params = " + params.toString());
        boolean reset = H5Utils.getBoolean(params, "reset", false);
        boolean override = H5Utils.getBoolean(params, "override", false);
        JSONArray menus = H5Utils.getJSONArray(params, "menus", null);
        String title = H5Utils.getString(params, "title");
        String icon = H5Utils.getString(params, "icon");

        if (!isInitFinish) {
            isInitFinish = true;
            SPManager.getInstance(mContext).put("isInitFinish", true);
        }

        // reset hides only the second slot, sets the count to 0 and returns without re-centering
        // the title.
        if (reset) { //隐藏按钮
            h5NavOptions1.setVisibility(View.GONE);
            visibleOptionNum = 0;
            return;
        } else {
            // Clears every slot's text, icon, menu view and both badges first, so only what this
            // call configures stays visible.
            for (int i = 0; i < btTextList.size(); i++) {
                btTextList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < btIconList.size(); i++) {
                btIconList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < btMenuList.size(); i++) {
                btMenuList.get(i).setVisibility(View.GONE);
            }
            btRedDot.setVisibility(View.GONE);
            btRedDot1.setVisibility(View.GONE);
            // With no "menus" array the params object itself configures slot 0, and the count
            // becomes 1 only if it had a title or icon.
            if (menus == null || menus.isEmpty()) {
                setOptionMenuInternal(params, 0);
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(icon)) {
                    visibleOptionNum = 1;
                }
            } else if (override) {
                visibleOptionNum = 0;
                // override fills slots in order from the array, at most two; three menus still
                // give count 2 and the third is ignored.
                int count = menus.size() > 2 ? 2 : menus.size();
                for (int i = 0; i < count; i++) {
                    setOptionMenuInternal(menus.getJSONObject(i), i);
                    visibleOptionNum++;
                }
            } else {  //设置第二个菜单按钮
                // Without override only the first array entry is used, and it goes into the second
                // slot while the count is set to 2.
                visibleOptionNum = 2;
                setOptionMenuInternal(menus.getJSONObject(0), 1);
            }
        }
        setTitleCenter();

    }

    @Override
    public void setOptionType(H5Param.OptionType optionType, int index, boolean single) {
        Log.i(TAG, "setOptionType");

        boolean bth5TextFlag, h5DownImageFlag, h5OptionImage;
        if (optionType == H5Param.OptionType.ICON) {
            h5DownImageFlag = true;
            bth5TextFlag = false;
            h5OptionImage = false;
        } else if (optionType == H5Param.OptionType.TEXT) {
            h5DownImageFlag = false;
            bth5TextFlag = true;
            h5OptionImage = false;
        } else if (optionType == H5Param.OptionType.MENU) {
            h5DownImageFlag = false;
            bth5TextFlag = false;
            h5OptionImage = true;
        } else {
            h5DownImageFlag = false;
            bth5TextFlag = false;
            h5OptionImage = false;
        }
        ctrlbtText(index, bth5TextFlag ? View.VISIBLE : View.GONE, single);
        ctrlbtIcon(index, h5DownImageFlag ? View.VISIBLE : View.INVISIBLE, single);
        ctrlbtMenu(index, h5OptionImage ? View.VISIBLE : View.INVISIBLE, single);
    }


    /**
     * Returns true for an empty list; otherwise it returns false whenever i is at most total.
     */
    private boolean isOutOfBound(int i, int total) {
        if (total == 0) {

            return true;
        }
        return !(total >= i);
    }

    @Override
    public void enableBackButtonBackground(boolean b) {

    }

    @Override
    public void enableTitleSegControl(boolean b) {

    }


    /**
     * Reports 0 whatever setBackgroundColor last applied.
     */
    @Override
    public int getBackgroundColor() {
        return 0;
    }

    /**
     * Returns no pop-menu object, and the matching setter below keeps nothing.
     */
    @Override
    public IH5TinyPopMenu getH5TinyPopMenu() {
        return null;
    }


    /**
     * Returns null for any index, unlike the no-argument form, which returns the first slot's
     * container.
     */
    @Override
    public View getOptionMenuContainer(int i) {
        return null;
    }

    @Override
    public void initTitleSegControl(JSONObject jsonObject) {

    }


    @Override
    public void setBackCloseBtnImage(String s) {

    }

    @Override
    public void setBackgroundAlphaValue(int i) {

    }


    @Override
    public void setIH5TinyPopMenu(IH5TinyPopMenu iH5TinyPopMenu) {

    }


    @Override
    public void setIconBlueTheme() {

    }

    @Override
    public void setIconWhiteTheme() {

    }

    @Override
    public void setImgTitle(Bitmap bitmap) {

    }

    @Override
    public void setImgTitle(Bitmap bitmap, String s) {

    }

    @Override
    public View setTitleBarSearch(Bundle bundle) {
        return null;
    }

    @Override
    public void setTitleView(View view) {

    }

    @Override
    public void showBackHome(boolean show) {

    }

    /**
     * Close-button visibility requests change nothing here; the close view keeps its layout
     * visibility and still sends "h5ToolbarClose" when tapped.
     */
    @Override
    public void showCloseButton(boolean show) {

    }

    @Override
    public void showTitleDisclaimer(boolean b) {

    }

    @Override
    public void showTitleLoading(boolean b) {

    }

    @Override
    public void switchToTitleBar() {

    }
}
