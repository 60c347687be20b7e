/*
 * Builds a title bar with a back button, an optional left image, a title and a row of right-hand
 * items, configured first from XML attributes and then through public setters. Construction copies
 * the attributes into fields, inflates the bar layout, and initView turns those fields into
 * visibility, text and the first right item. Right items are kept twice, in the rightItems list
 * and as children of mRightView in reverse list order; setBtnRightImage, setBtnRightText and
 * addRightItem depend on that index mapping. After initRightView and addRightItem, setTitleCenter
 * pads the side groups to equal width unless titlePosition is "left". onPopClicked shows a
 * drop-down list near the right edge and dims the activity window while it is open.
 */
package com.talvifen.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.library.R;
import com.talvifen.library.ui.TitleItem.TitleType;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公共标题栏自定义布局
 *
 */
public class CommonTitleBar extends LinearLayout {

    /**
     * Holds the list inside the popup most recently built by onPopClicked; it stays null until
     * that method first runs.
     */
    private ListView mListView;
    /**
     * 返回按钮
     */
    TextView btnBack;
    /**
     * 选项菜单
     */
    private TextView leftBtn;
    /**
     * 返回按钮的左侧按钮
     */
    ImageView btnLeft;
    /**
     * 标题
     */
    TextView tvTitle;
    /**
     * 选项菜单布局
     */
    LinearLayout mRightView;
    /**
     * Left group of the bar; setTitleCenter widens it and setTitlePadding sets its left margin, so
     * its layout params must be RelativeLayout params.
     */
    View mLeftRView;
    /**
     * Same view as mRightView, since both are looked up by R.id.right_layout; this name is used
     * for measuring and margins, the other for adding item views.
     */
    View mRightRView;
    /**
     * 底部分隔线
     */
    View dividerView;
    /**
     * 左边边距
     */
    private float leftPadding;
    /**
     * 选项菜单项
     */
    private List<TitleItem> rightItems = new ArrayList<TitleItem>();
    /**
     * 是否显示返回按钮（默认显示）
     */
    private boolean showLeft;
    /**
     * 左边按钮
     */
    private String leftText;
    /**
     * 左边返回按钮只显示图片
     */
    private boolean showLeftImgOnly;
    /**
     * 选项菜单
     */
    private String rightText;
    /**
     * 左边按钮形式 图片
     */
    private Drawable imgLeft;
    /**
     * 选项菜单按钮形式 图片
     */
    private Drawable imgRight;
    /**
     * 是否显示选项菜单（默认不显示）
     */
    private boolean showRight;
    /**
     * Read from the leftTextOnly attribute; when leftImgOnly is false it forces the back button
     * visible and hides the image button.
     */
    private boolean showLeftTextOnly;
    /**
     * The popup now shown, or null after an item click; onPopClicked dismisses one that is still
     * showing before it builds another.
     */
    private PopupWindow popupWindow;
    /**
     * Set by setWhiteTheme; initRightView reads it while building items, so it only affects items
     * built after the change.
     */
    private boolean isWhiteTheme;
    /**
     * 文字位置
     */
    private String titlePosition;
    /**
     * 标题
     */
    private String titleText;

    /**
     * Container of the title text; its gravity switches between centred and left-aligned.
     */
    private LinearLayout titleView;
    /**
     * The constructor context, cast to Activity in onBackClick, onPopClicked and setTitleCenter,
     * so those calls need an Activity.
     */
    private Context mContext;

    /**
     * Without an attribute set the fields keep Java defaults: showLeft is false, so initView
     * leaves the back button invisible, and titlePosition is null, so the title is centred.
     */
    public CommonTitleBar(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    /**
     * Attributes must be read before initView, because initView derives every view state from the
     * fields they fill.
     */
    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setCustomAttributes(attrs);
        initView(mContext);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setCustomAttributes(attrs);
        initView(mContext);
    }

    /**
     * 自定义属性
     */
    private void setCustomAttributes(AttributeSet attrs) {
        // leftVisible defaults to true and rightVisible to false; an empty leftText becomes null
        // so later checks treat it as absent. The TypedArray is recycled once all values are
        // copied out.
        TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EbeiTopbar);
        titleText = mTypedArray.getString(R.styleable.EbeiTopbar_titleText);
        titlePosition = mTypedArray.getString(R.styleable.EbeiTopbar_titlePosition);
        leftText = mTypedArray.getString(R.styleable.EbeiTopbar_leftText);
        boolean isLeftText = !StringUtil.isStringNullOrEmpty(leftText);
        if (!isLeftText) {
            leftText = null;
        }
        rightText = mTypedArray.getString(R.styleable.EbeiTopbar_rightText);
        imgLeft = mTypedArray.getDrawable(R.styleable.EbeiTopbar_leftImg);
        imgRight = mTypedArray.getDrawable(R.styleable.EbeiTopbar_rightImg);
        showLeft = mTypedArray.getBoolean(R.styleable.EbeiTopbar_leftVisible, true);
        showRight = mTypedArray.getBoolean(R.styleable.EbeiTopbar_rightVisible, false);
        showLeftTextOnly = mTypedArray.getBoolean(R.styleable.EbeiTopbar_leftTextOnly, false);
        showLeftImgOnly = mTypedArray.getBoolean(R.styleable.EbeiTopbar_leftImgOnly, false);
        leftPadding = mTypedArray.getDimension(R.styleable.EbeiTopbar_leftPadding, 0);
        mTypedArray.recycle();
    }

    /**
     * 设置默认标题栏的初始信息
     *
     * @param context context
     */
    private void initView(Context context) {
        // Inflates with a null root and attaches the result below at full width. The back button's
        // default listener finishes the activity and then reports the click to the analytics
        // helper.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.ebei_view_common_title_bar, null);
        btnBack = mView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        leftBtn = mView.findViewById(R.id.btnOption);
        btnLeft = mView.findViewById(R.id.btnLeft);
        tvTitle = mView.findViewById(R.id.tvTitle);
        titleView = mView.findViewById(R.id.title_layout);
        mRightView = mView.findViewById(R.id.right_layout);
        mLeftRView = mView.findViewById(R.id.left_layout);
        mRightRView = mView.findViewById(R.id.right_layout);
        dividerView = mView.findViewById(R.id.view_divider);
        this.setBackgroundResource(R.color.ebei_white);

        tvTitle.getPaint().setFakeBoldText(true);
        // The divider starts invisible; callers show it with setBottomDividerVisible(true).
        this.setBottomDividerVisible(false);

        // Any titlePosition other than exactly "left", null included, centres the title; centring
        // measures the side groups, so it needs the views looked up above.
        if ("left".equals(titlePosition)) {
            setTitleLayoutLeft();
        } else {
            // In centred mode the back button gets a minimum width of dp2px(22) before the side
            // groups are measured.
            btnBack.setMinimumWidth(ViewUtil.dp2px(mContext, 22));
            setTitleCenter();
        }
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (!StringUtil.isStringNullOrEmpty(titleText)) {
            tvTitle.setText(titleText);
        }
        // Left side rules in order: leftText wins and shows the back arrow with that text, else
        // leftImg shows both the image and the back button, else only the back button; then
        // leftImgOnly, checked before leftTextOnly, overrides visibility. For example leftText
        // "Back" with leftImgOnly true ends with the image button visible and the text button
        // gone.
        if (showLeft) {
            if (!StringUtil.isStringNullOrEmpty(leftText)) {
                btnBack.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ebei_btn_back),
                        null, null, null);
                btnBack.setText(leftText);
                btnBack.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);

            } else if (imgLeft != null) {
                btnLeft.setImageDrawable(imgLeft);
                btnLeft.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnLeft.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
            }
            if (showLeftImgOnly) {
                btnBack.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
            } else if (showLeftTextOnly) {
                btnBack.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the left group still has
            // width when centring.
            btnBack.setVisibility(View.INVISIBLE);
            btnLeft.setVisibility(View.GONE);
        }
        // rightText takes priority over rightImg; with neither, rightItems stays empty and
        // initRightView just clears the row. Passing rightItems itself makes initRightView keep
        // the list instead of clearing it.
        if (showRight) {
            if (!StringUtil.isStringNullOrEmpty(rightText)) {
                TitleItem titleItem = new TitleItem();
                titleItem.setTitleType(TitleType.TEXT);
                titleItem.setName(rightText);
                rightItems.add(titleItem);
            } else if (imgRight != null) {
                TitleItem titleItem = new TitleItem();
                titleItem.setTitleType(TitleType.IMAGE);
                titleItem.setDrawable(imgRight);
                rightItems.add(titleItem);
            }
            initRightView(rightItems);
        }
        // 设置左边边距
        if (leftPadding > 0) {
            // Only a positive padding is applied; zero keeps the margins from the layout.
            setTitlePadding(leftPadding);
        }
    }

    /**
     * 清空后重新初始化右侧菜单
     */
    public void initRightView(List<TitleItem> items) {
        // Replaces both the item list and the views; initRightView(items, false) appends views
        // without touching rightItems.
        initRightView(items, true);
    }

    /**
     * Default back action; the cast requires the constructor context to be an Activity.
     */
    public void onBackClick(View v) {
        ((Activity) mContext).finish();
    }

    /**
     * Replaces the default listener, so finish() and the click tracking set in initView no longer
     * run unless the new listener does them.
     */
    public void onBackClickListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    /**
     * popMenu点击事件
     *
     * @param items         items
     * @param clickListener clickListener
     */
    public void onPopClicked(final List<TitleItem> items, final OnItemClickListener clickListener) {
        // Only one popup exists at a time, so an open one is closed first. No item may have a null
        // name, since the width pass below calls getName().length().
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final LayoutInflater mInflater = LayoutInflater.from(mContext);
        ViewGroup boxLayout = (ViewGroup) mInflater.inflate(R.layout.view_pop_bg, null);
        View arrowView = boxLayout.findViewById(R.id.view_arrow);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the arrow's natural width before
        // anything is attached.
        arrowView.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Centres the arrow under a button of ebei_title_bar_image_size at the right edge: with a
        // 48 px size and a 16 px arrow the margin is (48 - 16) / 2 = 16 px.
        params.rightMargin = (int) (getResources().getDimension(R.dimen.ebei_title_bar_image_size) - arrowView
                .getMeasuredWidth()) / 2;
        arrowView.setLayoutParams(params);
        mListView = (ListView) boxLayout.findViewById(R.id.listView);
        // The adapter reads the caller's list directly, so rows reflect that list as it is when
        // they are built.
        final BaseAdapter myAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv;
                ImageView img;
                if (convertView == null) {
                    // Row views are reused when the ListView hands one back; the icon is shown
                    // only for a non-zero resource id and hidden otherwise, so a reused row never
                    // keeps an old icon.
                    convertView = mInflater.inflate(R.layout.view_list_pop_item, null);
                }
                tv = convertView.findViewById(R.id.pop_item_tv);
                img = convertView.findViewById(R.id.pop_item_img);
                TitleItem item = (TitleItem) getItem(position);
                tv.setText(item.getName());
                if (item.getResId() != 0) {
                    img.setImageResource(item.getResId());
                    img.setVisibility(VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }
                return convertView;
            }
        };
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed and the field cleared before the caller is told; the caller
                // gets a null parent and the position as both position and id.
                popupWindow.dismiss();
                popupWindow = null;
                if (clickListener != null) {
                    clickListener.onItemClick(null, view, position, position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // The box is measured without constraints so its natural height can be read below.
        boxLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View itemView = mInflater.inflate(R.layout.view_list_pop_item, null);
        TextView itemTv = itemView.findViewById(R.id.pop_item_tv);
        TitleItem titleItem;
        // The width comes from one sample row holding the longest name by character count, not
        // rendered width; names "Edit" and "Share" give a row sized for "Share".
        String maxItem = "";
        for (int i = 0; i < items.size(); i++) {
            titleItem = items.get(i);
            if (titleItem.getName().length() > maxItem.length()) {
                maxItem = titleItem.getName();
            }
        }
        itemTv.setText(maxItem);
        itemView.measure(0, 0);

        final int popLenth = itemView.getMeasuredWidth();

        Activity activity = (Activity) mContext;
        int dw = ViewUtil.getScreenSize(activity).widthPixels;
        // Places the popup so its right edge sits dp2px(5) from the screen edge: a 1080 px screen,
        // a 300 px popup and a 15 px inset give x = 765, with y fixed at 0.
        int popTopX = dw - popLenth - ViewUtil.dp2px(mContext, 5);
        int popTopY = 0;// popupwindow距离手机顶部的高度
        // Height is the measured box plus one sample row height for each item beyond the first: a
        // 150 px box, 44 px rows and 3 items give 150 + 88 = 238 px.
        int popHeight = boxLayout.getMeasuredHeight() + (itemView.getMeasuredHeight() * (items.size() - 1));
        popupWindow = ViewUtil.showPopupWindowWithView(boxLayout, this, popLenth, popHeight, Gravity.LEFT | Gravity.TOP,
                popTopX, popTopY);
        // Dims the whole activity window to half alpha while the popup is up; the dismiss listener
        // restores alpha 1 however the popup closes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Attaches to the title text only, not to the whole title container.
     */
    public void onTitleClickListener(OnClickListener listener) {
        tvTitle.setOnClickListener(listener);
    }

    /**
     * 隐藏/取消隐藏底部分隔线
     */
    public void setBottomDividerVisible(boolean isVisiable) {
        // INVISIBLE keeps the divider's height in the layout, so toggling it does not change the
        // bar's size.
        dividerView.setVisibility(isVisiable ? VISIBLE : INVISIBLE);
    }

    /**
     * Also INVISIBLE rather than GONE, so the left group keeps its width and a centred title does
     * not move.
     */
    public void setBtnBackVisible(boolean isVisible) {
        btnBack.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置左边图片(默认)
     *
     * @param idRes imgId
     */
    public void setBtnLeftImage(int idRes) {
        // Replaces only the start drawable of the back button; its text and listener stay as they
        // are.
        btnBack.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(idRes), null, null, null);
    }

    /**
     * 设置左边按钮文字
     *
     * @param leftText leftText
     * @param colorVal 左边按钮文字色值，默认不设置
     * @param listener listener
     */
    public void setBtnLeftText(String leftText, int textSize, int colorVal, OnClickListener listener) {
        // Removes the arrow drawable and its padding so the button shows text alone.
        btnBack.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        btnBack.setCompoundDrawablePadding(0);
        btnBack.setText(leftText);
        // A textSize of zero or less keeps the current size; a positive one is taken as sp by
        // TextView.setTextSize(float).
        if (textSize > 0) {
            btnBack.setTextSize(textSize);
        }
        btnBack.setVisibility(View.VISIBLE);
        // -1 means keep the current colour; opaque white as an int (0xFFFFFFFF) also equals -1, so
        // it counts as keep too.
        if (colorVal != -1)
            btnBack.setTextColor(colorVal);
        // The listener replaces any earlier one, including the default finish action.
        btnBack.setOnClickListener(listener);
    }

    /**
     * 设置右边图片
     */
    public void setBtnRightImage(int idRes, OnClickListener listener) {
        ImageView imgView = null;
        // Searches from the last item for an existing image entry and updates that child.
        // Otherwise it appends an item, adds its view as the first child, and attaches the
        // listener to that child.
        if (rightItems.size() > 0) {
            TitleItem titleItem;
            for (int i = rightItems.size() - 1; i > -1; i--) {
                titleItem = rightItems.get(i);
                if (titleItem.getTitleType() == TitleType.IMAGE) {
                    // Views are in reverse list order, so list index i is child rightItems.size()
                    // - 1 - i, and an image item's wrapper holds its ImageView as child 0. With 3
                    // items, the image at index 2 is child 0.
                    imgView = (ImageView) ((LinearLayout) mRightView.getChildAt(rightItems.size() - 1 - i)).getChildAt(0);
                    break;
                }
            }
        }
        if (imgView != null) {
            imgView.setImageResource(idRes);
            imgView.setOnClickListener(listener);
        } else {
            TitleItem titleItem = new TitleItem();
            titleItem.setTitleType(TitleType.IMAGE);
            titleItem.setResId(idRes);
            // A new image item uses a 15 dp gap to the child it is placed before.
            addRightItem(titleItem, 15, listener);
        }

    }

    /**
     * 设置右边按钮文字
     *
     * @param rightText rightText
     * @param listener  listener
     */
    public void setBtnRightText(String rightText, OnClickListener listener) {
        TextView textView = null;
        if (rightItems.size() > 0) {
            TitleItem titleItem;
            for (int i = rightItems.size() - 1; i > -1; i--) {
                titleItem = rightItems.get(i);
                if (titleItem.getTitleType() == TitleType.TEXT) {
                    // A text item's wrapper holds an inner layout first, and that layout's last
                    // child is the TextView, after an optional icon.
                    LinearLayout layout = (LinearLayout) ((LinearLayout) mRightView.getChildAt(rightItems.size() - 1 - i)).getChildAt(0);
                    textView = (TextView) layout.getChildAt(layout.getChildCount() - 1);
                    break;
                }
            }
        }
        if (textView != null) {
            textView.setText(rightText);
            // Here the listener goes on the TextView, while a newly added item gets it on its
            // wrapper, so the tappable area differs between the two paths.
            textView.setOnClickListener(listener);
        } else {
            TitleItem titleItem = new TitleItem();
            titleItem.setTitleType(TitleType.TEXT);
            titleItem.setName(rightText);
            // A new text item uses a 10 dp gap.
            addRightItem(titleItem, 10, listener);
        }

    }

    /**
     * 清除导航右边视图
     */
    public void cleanNavigationRightButton() {
        // Clears views and list together so later index lookups stay in step; the title is not
        // recentred here.
        mRightView.removeAllViews();
        rightItems.clear();
    }

    /**
     * Appends the item to the end of the list and its view to the front of the row, matching the
     * reverse order of initRightView. initRightView appends the view last, so it is removed and
     * reinserted at index 0, and the click listener goes on that wrapper. The right margin is set
     * only when another child follows; adding to an empty row leaves none.
     */
    private void addRightItem(TitleItem titleItem, int marginDp, OnClickListener listener) {
        rightItems.add(titleItem);
        initRightView(Collections.singletonList(titleItem), false);
        View added = mRightView.getChildAt(mRightView.getChildCount() - 1);
        mRightView.removeView(added);
        if (mRightView.getChildCount() > 0) {
            ((LinearLayout.LayoutParams) added.getLayoutParams()).rightMargin = ViewUtil.dp2px(mContext, marginDp);
        }
        mRightView.addView(added, 0);
        added.setOnClickListener(listener);
        if (!"left".equals(titlePosition)) {
            setTitleCenter();
        }
    }

    /**
     * INVISIBLE keeps the row's width, so a centred title stays where it is.
     */
    public void setRightViewVisible(boolean isVisible) {
        mRightView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public LinearLayout getRightView() {
        return mRightView;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    /**
     * An empty or null title keeps the current text, but any image from setTitleImg is cleared in
     * every case.
     */
    public void setTitle(String title) {
        if (!StringUtil.isStringNullOrEmpty(title)) {
            tvTitle.setText(title);
        }
        tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * 标题title居中显示
     */
    public void setTitleCenter() {
        // Balances the two side groups so a centred title sits in the middle of the screen; both
        // groups are measured with UNSPECIFIED specs to get their natural widths.
        titleView.setGravity(Gravity.CENTER);
        tvTitle.setGravity(Gravity.CENTER);
        mRightRView.measure(0, 0);
        mLeftRView.measure(0, 0);
        Activity activity = (Activity) mContext;
        DisplayMetrics metrics = ViewUtil.getScreenSize(activity);
        // The limit is the screen width minus dp2px(40). Example: lw 120, rw 60 and a 300 px title
        // on a 1080 px screen, with 120 px taken off, give 2 * 120 + 300 = 540 < 960, so the left
        // minimum becomes 120, and the narrower right side is also raised to 120.
        float maxWidth = metrics.widthPixels - ViewUtil.dp2px(mContext, 20 * 2);
        int rw = mRightRView.getMeasuredWidth();
        int lw = mLeftRView.getMeasuredWidth();
        int beyondWidth = Math.max(lw, rw);
        float measureWidth = beyondWidth * 2 + ViewUtil.getTextWidth(tvTitle.getPaint(), tvTitle.getText().toString());
        // When the title and two equal sides would not fit, the left group keeps its own width so
        // the title gets more room.
        if (measureWidth < maxWidth) {
            mLeftRView.setMinimumWidth(beyondWidth);
        }
        // Minimum widths only grow here; setTitleCenter never lowers them, and only
        // setTitleLayoutLeft resets the left one to 0.
        if (rw < beyondWidth) {
            mRightRView.setMinimumWidth(beyondWidth);
        }
    }

    /**
     * Clears the text so only the start drawable shows; setTitle or setTitleNull removes the
     * drawable again.
     */
    public void setTitleImg(Drawable drawable) {
        tvTitle.setText("");
        tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * 标题title居左显示
     */
    public void setTitleLayoutLeft() {
        // Drops the left minimum width added by setTitleCenter; the right group keeps any minimum
        // it already got.
        mLeftRView.setMinimumWidth(0);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setTitleNull() {
        tvTitle.setText("");
        tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * 设置左边边距
     */
    public void setTitlePadding(float leftPadding) {
        // One value becomes both the right group's right margin and the left group's left margin,
        // keeping the bar symmetric; the float is truncated, so 12.7 becomes 12. Both groups need
        // RelativeLayout params for the casts.
        this.leftPadding = leftPadding;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightRView.getLayoutParams();
        params.rightMargin = (int) this.leftPadding;
        mRightRView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mLeftRView.getLayoutParams();
        params.leftMargin = (int) this.leftPadding;
        mLeftRView.setLayoutParams(params);
    }

    /**
     * 设置标题字体大小
     */
    public void setTitleTextSize(int textSize) {
        // Units are sp, through TextView.setTextSize(float).
        tvTitle.setTextSize(textSize);
    }

    /**
     * Only the back button and title are recoloured now; existing right text items keep their
     * colour, and later ones follow isWhiteTheme. The white branch leaves the background alone,
     * while the dark branch resets it to white.
     */
    public void setWhiteTheme(boolean isWhite) {
        isWhiteTheme = isWhite;
        if (!isWhite) {
            btnBack.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ebei_btn_back), null, null, null);
            btnBack.setTextColor(getResources().getColor(R.color.ebei_text_common_dark));
            tvTitle.setTextColor(getResources().getColor(R.color.ebei_text_common_dark));
            this.setBackgroundResource(R.color.ebei_white);
        } else {
            btnBack.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ebei_btn_back_white), null, null, null);
            btnBack.setTextColor(getResources().getColor(R.color.ebei_white));
            tvTitle.setTextColor(getResources().getColor(R.color.ebei_white));
        }

    }

    /**
     * colorVal is passed to setBackgroundResource, so it must be a resource id.
     */
    public void setWhiteTheme(int colorVal) {
        setWhiteTheme(true);
        setBackgroundResource(colorVal);
    }

    /**
     * 初始化菜单样式
     *
     * @param mRightItems mRightItems
     * @param isClear     isClear
     */
    public void initRightView(List<TitleItem> mRightItems, boolean isClear) {
        // With isClear the row is emptied first, and the list is copied in unless the caller
        // passed rightItems itself, which clear() would empty before addAll. Without isClear only
        // views are added and rightItems is left to the caller.
        if (isClear) {
            mRightView.removeAllViews();
            if (mRightItems != rightItems) {
                rightItems.clear();
                rightItems.addAll(mRightItems);
            }
        }
        LinearLayout.LayoutParams itemParams;
        TitleItem titleItem;
        TitleType titleType;
        LinearLayout wrapper, layout;
        int paddingVal = 0;
        // Walks the list backwards and appends each view, so the first item becomes the last,
        // rightmost child. Every item but the last in the list gets a left margin, putting gaps
        // only between neighbours: items A, B, C show as C, B, A with margins on B and A.
        for (int i = mRightItems.size() - 1; i > -1; i--) {
            titleItem = mRightItems.get(i);
            titleType = titleItem.getTitleType();
            switch (titleType) {
                case TEXT:
                    TextView textView;
                    wrapper = new LinearLayout(mContext);
                    wrapper.setOrientation(LinearLayout.HORIZONTAL);
                    layout = new LinearLayout(mContext);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setLayoutParams(
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    wrapper.addView(layout);
                    // An optional icon comes before the text inside the inner layout, which is why
                    // setBtnRightText takes that layout's last child as the TextView.
                    if (titleItem.getDrawable() != null) {
                        ImageView imgView = new ImageView(mContext);
                        imgView.setImageDrawable(titleItem.getDrawable());
                        imgView.setPadding(0, 0, ViewUtil.dp2px(mContext, 3), 0);
                        layout.addView(imgView);
                    }
                    textView = new TextView(mContext);
                    textView.setGravity(Gravity.CENTER);
                    // A non-empty name wins over a string resource id; with neither, the text
                    // stays empty.
                    if (!StringUtil.isStringNullOrEmpty(titleItem.getName())) {
                        textView.setText(titleItem.getName());
                    } else if (titleItem.getResId() > 0) {
                        textView.setText(titleItem.getResId());
                    }
                    textView.setTextColor(getResources().getColor(R.color.ebei_text_common_dark));
                    // Dark text by default, white in the white theme.
                    if (isWhiteTheme) {
                        textView.setTextColor(getResources().getColor(R.color.ebei_white));
                    }
                    // getDimensionPixelSize already returns pixels, so PX units keep the size from
                    // being scaled again.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.ebei_common_text_size));
                    layout.addView(textView);

                    // A badge shows only for a count that parses above zero, and above 99 it reads
                    // "99+": "150" gives "99+", while "0" or an empty count gives no badge.
                    String count = titleItem.getCount();
                    if (!StringUtil.isStringNullOrEmpty(count) && StringUtil.parseInt(count) > 0) {
                        if (StringUtil.parseInt(count) > 99) {
                            count = "99+";
                        }
                        TextView tv_point = new TextView(mContext);
                        tv_point.setGravity(Gravity.CENTER);
                        tv_point.setText(count);
                        tv_point.setTextColor(getResources().getColor(R.color.ebei_white));
                        tv_point.setBackgroundResource(R.drawable.ebei_circle_red);
                        if (isWhiteTheme) {
                            tv_point.setTextColor(getResources().getColor(R.color.ebei_white));
                            tv_point.setBackgroundResource(R.drawable.ebei_circle_red);
                        }
                        tv_point.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        paddingVal = ViewUtil.dp2px(mContext, 12);
                        tv_point.setMinWidth(paddingVal);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                paddingVal);
                        // The negative left margin pulls the badge over the text's edge and the
                        // top margin lowers it; the image branch uses larger offsets for the same
                        // effect.
                        params1.leftMargin = -ViewUtil.dp2px(mContext, 2);
                        params1.topMargin = ViewUtil.dp2px(mContext, 3);
                        tv_point.setLayoutParams(params1);
                        wrapper.addView(tv_point);
                    }
                    // The item's own listener goes on the whole wrapper, so the badge and icon
                    // respond to taps as well.
                    if (titleItem.getClickListener() != null) {
                        wrapper.setOnClickListener(titleItem.getClickListener());
                    }
                    itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    if (i < mRightItems.size() - 1) {
                        itemParams.leftMargin = ViewUtil.dp2px(mContext, 10);
                    }
                    wrapper.setLayoutParams(itemParams);
                    mRightView.addView(wrapper);
                    break;
                case IMAGE:
                    ImageView imgView;
                    wrapper = new LinearLayout(mContext);
                    wrapper.setOrientation(LinearLayout.HORIZONTAL);
                    imgView = new ImageView(mContext);
                    if (titleItem.getDrawable() != null) {
                        imgView.setImageDrawable(titleItem.getDrawable());
                    } else if (titleItem.getResId() > 0) {
                        imgView.setImageResource(titleItem.getResId());
                    }
                    // dp2px(10) of padding above and below gives the icon touch room inside the
                    // full-height wrapper.
                    paddingVal = ViewUtil.dp2px(mContext, 10);
                    imgView.setPadding(0, paddingVal, 0, paddingVal);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    imgView.setLayoutParams(params);
                    wrapper.addView(imgView);
                    count = titleItem.getCount();
                    if (!StringUtil.isStringNullOrEmpty(count) && StringUtil.parseInt(count) > 0) {
                        if (StringUtil.parseInt(count) > 99) {
                            count = "99+";
                        }
                        TextView tv_point = new TextView(mContext);
                        tv_point.setGravity(Gravity.CENTER);
                        tv_point.setText(count);
                        tv_point.setTextColor(getResources().getColor(R.color.ebei_white));
                        tv_point.setBackgroundResource(R.drawable.ebei_circle_red);
                        if (isWhiteTheme) {
                            tv_point.setTextColor(getResources().getColor(R.color.ebei_white));
                            tv_point.setBackgroundResource(R.drawable.ebei_circle_red);
                        }
                        tv_point.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        paddingVal = ViewUtil.dp2px(mContext, 14);
                        tv_point.setMinWidth(paddingVal);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                paddingVal);
                        params1.leftMargin = -ViewUtil.dp2px(mContext, 10);
                        params1.topMargin = ViewUtil.dp2px(mContext, 8);
                        tv_point.setLayoutParams(params1);
                        wrapper.addView(tv_point);
                    }
                    if (titleItem.getClickListener() != null) {
                        wrapper.setOnClickListener(titleItem.getClickListener());
                    }
                    itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    if (i < mRightItems.size() - 1) {
                        itemParams.leftMargin = ViewUtil.dp2px(mContext, 15);
                    }
                    wrapper.setLayoutParams(itemParams);
                    mRightView.addView(wrapper);
                    break;
                // Custom views are added as given with the image spacing; a null view adds no
                // child.
                case CUSTOM:
                    View customView = titleItem.getCustomView();
                    if (customView != null) {
                        itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        if (i < mRightItems.size() - 1) {
                            itemParams.leftMargin = ViewUtil.dp2px(mContext, 15);
                        }
                        customView.setLayoutParams(itemParams);
                        mRightView.addView(customView);
                    }
                    break;
            }

        }
        // Recentres after every rebuild unless the title is left-aligned, since the row's width
        // may have changed.
        if (!"left".equals(titlePosition)) {
            setTitleCenter();
        }

    }
}
