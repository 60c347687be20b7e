/*
 * Search bar built in code: a box with an icon and a clearable single-line text field, plus a
 * Cancel label hidden until setCancelViewIsVisible(true). Every change to the field's text,
 * whether typed or set through setText, is passed to the OnSearchListener. The Cancel label
 * finishes the hosting Activity. setOnViewClickListener turns the whole bar into a button: it
 * makes the field unfocusable and routes clicks on both the bar and the field to one listener.
 */
package com.talvifen.mPaaSDemo.launcher.view.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.library.ui.EditTextWithClear;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 搜索框自定义控件
 */
public class SearchView extends LinearLayout {

    private EditText etSearch;
    private TextView cancelView;

    /**
     * Kept for the cancel click, which casts it to Activity.
     */
    private Context mContext;

    private OnSearchListener searchListener;

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // Inner row, horizontal by LinearLayout default, holding the search box and the Cancel
        // label.
        LinearLayout root = new LinearLayout(mContext);
        root.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout llSearch = new LinearLayout(mContext);
        llSearch.setBackgroundResource(R.drawable.ebei_search_bg);
        llSearch.setPadding(ViewUtil.dp2px(mContext, 16), 0, ViewUtil.dp2px(mContext, 16), 0);
        llSearch.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(mContext);
        icon.setImageResource(R.drawable.ebei_btn_search);
        icon.setPadding(0, 0, ViewUtil.dp2px(mContext, 4), 0);
        llSearch.addView(icon);

        etSearch = new EditTextWithClear(mContext);
        etSearch.setSingleLine();

        etSearch.setPadding(0, ViewUtil.dp2px(mContext, 8), 0, ViewUtil.dp2px(mContext, 8));
        etSearch.setBackgroundResource(R.color.ebei_transparent);
        etSearch.setTextSize(15);
        etSearch.setTextColor(getResources().getColor(R.color.ebei_text_common_dark));
        etSearch.setHintTextColor(Color.parseColor("#BFBFBF"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSearch.addView(etSearch, params);
        // Width 0 with weight 1 lets the search box take all the width the Cancel label and
        // padding leave.
        root.addView(llSearch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        cancelView = new TextView(mContext);
        cancelView.setText(R.string.ebei_cancel);
        cancelView.setTextColor(getResources().getColor(R.color.ebei_text_common_dark));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtil.dp2px(mContext, 10);
        cancelView.setLayoutParams(params);
        root.addView(cancelView);
        // GONE rather than INVISIBLE, so while hidden the search box spans the full row.
        cancelView.setVisibility(GONE);

        root.setPadding(ViewUtil.dp2px(mContext, 15), ViewUtil.dp2px(mContext, 12),
                ViewUtil.dp2px(mContext, 15), ViewUtil.dp2px(mContext, 12));
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 搜索框搜索监听，获取输入框输入内容
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入搜索内容发生变化后，通知上层界面监听搜索事件
                if (searchListener != null) {
                    searchListener.onSearch(s.toString());
                }
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ((Activity) mContext).finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public String getHint() {
        // getHint returns null when no hint has been set, so calling this before setHint throws
        // NullPointerException.
        return etSearch.getHint().toString();
    }

    public EditText getSearchEdit() {
        return etSearch;
    }

    public String getSearchText() {
        return etSearch.getText().toString();
    }

    public void setCancelViewIsVisible(boolean isVisible) {
        cancelView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setHint(String hint) {
        etSearch.setHint(hint);
    }

    public void setOnViewClickListener(OnClickListener onClickListener) {
        // Without focus the field opens no keyboard, and a tap on it fires its click listener. The
        // same listener is set on the whole bar, so taps anywhere behave alike.
        etSearch.setFocusable(false);
        etSearch.setFocusableInTouchMode(false);
        setOnClickListener(onClickListener);
        etSearch.setOnClickListener(onClickListener);
    }

    public void setSearchListener(OnSearchListener searchListener) {
        // Only one listener is held: setting another replaces it, and null stops notifications.
        this.searchListener = searchListener;
    }

    public void setText(String text) {
        // Triggers onSearch through the text watcher when a listener is set.
        etSearch.setText(text);
    }

    public void setHint(int resid) {
        etSearch.setHint(resid);
    }

    public void setText(int resid) {
        etSearch.setText(resid);
    }
}
