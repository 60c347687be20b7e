/*
 * A single form row for Android that inflates one shared layout and shows only the pieces the
 * chosen ItemStyle needs. That layout holds a title, a read-only value, an edit box, a right
 * image, buttons, a counter widget, and header, footer and divider lines. setItemStyle is the hub:
 * the constructors call it with the XML style, and setDetailItem calls it with a CommonItem's
 * style. getValue, setValue and setHint go to the edit box only while the style is EDIT, and to
 * the text view otherwise. In EDIT style an internal watcher copies typed text back into the bound
 * CommonItem and forwards events to the one watcher registered with addTextChangedListener. The
 * footer and divider setters keep those two lines from being shown together.
 */
package com.talvifen.library.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvifen.library.R;
import com.talvifen.library.domain.CommonItem;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CommonItemView extends LinearLayout {

	// 布局参数
	private LayoutInflater mInflater;
    /**
     * Inflated without a parent in initView and added as the single child; every component field
     * below is looked up inside it.
     */
    private View mRootView;

	// 属性
	private String mTitle = ""; // 标题
	/**
	 * getValue, setValue and setHint read this to choose between the edit box and the text view.
	 * It is set from XML before initView and replaced by each setItemStyle call.
	 */
	private ItemStyle mStyle = ItemStyle.DEFAULT; // 样式
	/**
	 * Consulted only once, in initView; a true value leaves the divider as the layout declares it.
	 */
	private boolean isDividerVisible = true;// 是否显示底部分割线
	/**
	 * The field starts false, but setCustomAttributes defaults both the header and footer flags to
	 * true when the XML omits them. So only the one-argument constructor keeps false here.
	 */
	private boolean isHearderVisible = false;// 是否显示头部线
	private boolean isFooterVisible = false;// 是否显示底部线
	private boolean mIsDeadlineCanSelect = true;// 截止日期是否可以选择，默认可选择

	// 组件
	View mHeaderView;
    View mFooterView;
    TextView mTitleText; // 标题文本
    TextView mValueText; // 数值文本
    EditText mValueEdit; // 数值编辑框
    HorizontalScrollView mMediaParentView; // 滑动附件布局
    LinearLayout mMediaLinearLayout; // 滑动附件布局
    NumberVariateView mNumberView; // 数量统计
    ImageView mArrowView; // 图片箭头
    ImageView mImageView; // 图片视图
    ViewGroup mContentView; // 内容布局
    View mDividerView; // 分割线
    TextView mBtnRight; // 按钮
    TextView mBtnTextRight; // 文本按钮
    LinearLayout viewRight;

	private Context mContext;// 上下文

	/**
	 * Called by the BOOL style's image toggle; while it is null, taps on the switch image leave
	 * the switch state unchanged.
	 */
	private OnSelectListener mOnSelectListener;// 方框选择事件
	private OnItemSelectListener mOnItemSelectListener;// 选择单项时的事件

	// 选择CheckBox组
	private List<RadioButton> mSelectSingleItemViews;

	/**
	 * Set by setDetailItem; the EDIT-style watcher writes every edit back into it through
	 * setValue.
	 */
	private CommonItem mDetailItem; // 视图数据
	/**
	 * The single outside watcher: addTextChangedListener replaces it rather than adding one. It
	 * receives events only while the internal edit watcher is attached, which is in EDIT style.
	 */
	private TextWatcher mTextWatcher; // editText文字变化监听事件
	/**
	 * Keeps a reference to the internal watcher so the next setItemStyle call can remove it before
	 * attaching a new one. This leaves at most one on the edit box.
	 */
	private TextWatcher mEditWatcher; // 编辑框内部监听

	/**
	 * CommonListView compares this between neighbouring rows to decide where groups start and end.
	 */
	private String groupId;// 用来分组

    /**
     * 20 dp converted to pixels in initView. It is used as a header's top margin or a footer's
     * bottom margin, depending on the margin flag passed to their setters.
     */
    private int mItemMargin; // 布局外边距

	/**
	 * Of these, only SELECT, EDIT, SELECT_SINGLE and NUMBER can be chosen from XML attributes; the
	 * others are reachable only through setItemStyle or a CommonItem.
	 */
	public enum ItemStyle {
		DEFAULT, BOOL,
        // 默认样式 方框选择样式
        BUTTON, SELECT, EDIT,
        // 按钮样式 选择样式 编辑样式
        SELECT_SINGLE, NUMBER, ITEMS_GRID, // 单项选择样式 参数调节样式 多图展示样式
	}

	public interface OnSelectListener {
		void onSelect(boolean isCheck);// 选择事件
	}

	public interface OnItemSelectListener {
		void onItemSelect(String title);// item选择事件
	}

	public CommonItemView(Context context) {
		super(context);
        mContext = context;
		// No attributes here, so initView applies the field defaults: an empty title, DEFAULT
		// style, the divider shown, and the header and footer hidden.
		initView(context);
	}

	public CommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		// Attributes are read before initView so the XML title, style and line flags are the
		// values initView applies.
		setCustomAttributes(attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
		setCustomAttributes(attrs);
		initView(context);
	}

	private String getEditValue() {
		return mValueEdit.getText().toString();
	}

	private String getTextValue() {
		return mValueText.getText().toString();
	}

	private void initView(Context context) {
        mItemMargin = ViewUtil.dp2px(mContext, 20);

        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.ebei_view_common_item, null);

        mHeaderView = mRootView.findViewById(R.id.view_header);
        mFooterView = mRootView.findViewById(R.id.view_footer);

		mTitleText = mRootView.findViewById(R.id.tv_title);
		mValueText = mRootView.findViewById(R.id.tv_value);
		mValueEdit = mRootView.findViewById(R.id.et_value);
		mMediaLinearLayout = mRootView.findViewById(R.id.attachment_layout);
		mMediaParentView = mRootView.findViewById(R.id.HorizontalScrollView);
		mNumberView = mRootView.findViewById(R.id.view_number);
		mArrowView = mRootView.findViewById(R.id.iv_arrow);
		mImageView = mRootView.findViewById(R.id.iv_image);
		mBtnRight = mRootView.findViewById(R.id.btn_right);
		mBtnTextRight = mRootView.findViewById(R.id.tv_button_text);
		viewRight = mRootView.findViewById(R.id.view_right);
		mContentView = mRootView.findViewById(R.id.view_content);
		mDividerView = mRootView.findViewById(R.id.view_divider);

		addView(mRootView);

        // The context must be an Activity or this cast throws. Setting min and max to the same
        // value fixes the title at a quarter of the screen width; for example, a 1080-pixel screen
        // gives a 270-pixel title.
        int screenWidth = ViewUtil.getScreenSize((Activity) context).widthPixels;
        int titleWidth = screenWidth * 1 / 4;
        mTitleText.setMinWidth(titleWidth);
        mTitleText.setMaxWidth(titleWidth);

		setTitle(mTitle);

		// Runs after all lookups because setItemStyle toggles nearly every component found above.
		setItemStyle(mStyle);

		if (!isDividerVisible) {
			setIsDividerViewVisible(false);
		}

		// Header with true gets a 0 top margin, and footer with false gets a 0 bottom margin.
		// Showing the footer also hides the divider, so with the XML defaults (all true) the
		// divider ends up hidden.
		setIsHeaderViewVisible(isHearderVisible, true);
		setIsFooterViewVisible(isFooterVisible, false);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.EbeiCommonItemView);

		// getString returns null when the attribute is absent; setTitle(null) then shows empty
		// title text.
		mTitle = a.getString(R.styleable.EbeiCommonItemView_item_title);

		String style = a.getString(R.styleable.EbeiCommonItemView_item_style);
		// Compares the raw XML value with string resources; a null or unmatched value keeps the
		// DEFAULT style.
		if (mContext.getString(R.string.ebei_common_item_style_select).equals(
				style)) {
			mStyle = ItemStyle.SELECT;
		} else if (mContext.getString(R.string.ebei_common_item_style_edit)
				.equals(style)) {
			mStyle = ItemStyle.EDIT;
		} else if (mContext.getString(
				R.string.ebei_common_item_style_select_single).equals(style)) {
			mStyle = ItemStyle.SELECT_SINGLE;
		} else if (mContext.getString(R.string.ebei_common_item_style_number)
                .equals(style)) {
            mStyle = ItemStyle.NUMBER;
        }

		isDividerVisible = a.getBoolean(
				R.styleable.EbeiCommonItemView_item_dividerVisible, true);
        isHearderVisible = a.getBoolean(
                R.styleable.EbeiCommonItemView_item_headerVisible, true);
		isFooterVisible = a.getBoolean(
				R.styleable.EbeiCommonItemView_item_footerVisible, true);
		// Releases the TypedArray after all reads, as the framework requires.
		a.recycle();
	}

	private void setEditValue(int value) {
		// TextView.setText(int) treats the number as a string resource id, not as a number to
		// print.
		mValueEdit.setText(value);
	}

	private void setEditValue(String value) {
		value = StringUtil.getDefaultString(value);
		mValueEdit.setText(value);
	}

	private void setTextValue(int value) {
		// Same resource-id lookup as the int overload of setEditValue.
		mValueText.setText(value);
	}

	private void setTextValue(String value) {
		value = StringUtil.getDefaultString(value);
		mValueText.setText(value);
	}

	public void addTextChangedListener(TextWatcher listener) {
		// Replaces any earlier watcher instead of adding a second one.
		mTextWatcher = listener;
	}

	public String getGroupId() {
		return groupId;
	}

	public float getNumber() {
		return mNumberView.getNumber();
	}

	public List<RadioButton> getSelectSingleItemViews() {
		return mSelectSingleItemViews;
	}

	/**
	 * Returns the index of the first checked button. With no list, an empty list or nothing
	 * checked it returns 0, the same result as when the first button is checked.
	 */
	public int getSelectSingleSelectPosition() {
		int position = 0;
		for (int i = 0; mSelectSingleItemViews != null && i < mSelectSingleItemViews.size(); i++) {
			RadioButton rb = mSelectSingleItemViews.get(i);
			if (rb.isChecked()) {
				position = i;
				break;
			}
		}

		return position;
	}

	public String getTitle() {
		return mTitleText.getText().toString();
	}

	/**
	 * Follows the current style, not the view that holds text, so a value set before a style
	 * change is read from the other view afterwards.
	 */
	public String getValue() {
		if (mStyle == ItemStyle.EDIT) {
			return getEditValue();
		} else {
			return getTextValue();
		}
	}

	public EditText getValueEditText() {
		return mValueEdit;
	}

	public void initItemView() {
		// Order matters. The text value is cleared first, then the DEFAULT style detaches the edit
		// watcher, and only then is the edit box emptied. This keeps the clearing from writing an
		// empty value into the bound CommonItem.
		setTitleAndValue("", "");

		setViewClickListener(null);

		setItemStyle(ItemStyle.DEFAULT);
		setEditValue("");
	}

	public void setBorder(int borderColor) {
		mNumberView.setBorder(borderColor);
	}

	/**
	 * A null listener hides the image whatever drawableId says; setItemStyle calls this with -1
	 * and null to hide it.
	 */
	public void setButtonView(int drawableId, OnClickListener listener) {
		mImageView.setOnClickListener(listener);
		if (listener == null) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setImageResource(drawableId);
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	public void setDetailItem(CommonItem item) {
		// Assigned before the reset; this is harmless because initItemView empties the edit box
		// only after its watcher is removed.
		mDetailItem = item;

		// 初始化视图
		initItemView();

		// 设置属性
		ItemStyle model = item.getItemStyle();
		setTitle(item.getTitle());
		// A null style leaves the DEFAULT from initItemView, and since model is then not EDIT the
		// value goes to the text view.
		if (item.getItemStyle() != null)
			setItemStyle(item.getItemStyle());

		// Null or empty values are skipped, leaving the blank set by initItemView. In EDIT style
		// the watcher is already attached, so setEditValue writes the same value back into the
		// item.
		if (!StringUtil.isStringNullOrEmpty(item.getValue())) {
			if (model == ItemStyle.EDIT) {
				setEditValue(item.getValue());
			} else {
				setTextValue(item.getValue());
			}
		}

		// -1 means no image. Even with an id, the image stays hidden when the item has no image
		// click listener, because setButtonView hides it for null.
		if (item.getDrawableId() != -1) {
			setButtonView(item.getDrawableId(), item.getImageClickListener());
		}
		setViewClickListener(item.getViewClickListener());

		// Can only turn the arrow on; setItemStyle has already set it, showing it for SELECT
		// alone.
		if (item.isArrowViewVisible()) {
			setIsArrowViewVisible(true);
		}

		// The hint always goes to the text view, even in EDIT style.
		if (!StringUtil.isStringNullOrEmpty(item.getHint())) {
			mValueText.setHint(item.getHint());
		}

	}

	public void setEditBackgroundResource(int backgroundResId) {
		mValueEdit.setBackgroundResource(backgroundResId);// 输入框背景
	}

	public void setEditColor(int color) {
		mValueEdit.setTextColor(color);
	}

	public void setEditForNumber() {
		mValueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setEditForNumberDecimal() {
		// Combining the number class with the decimal flag lets the keyboard accept a decimal
		// point; TYPE_CLASS_NUMBER alone allows digits only.
		mValueEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_CLASS_NUMBER);
	}

	public void setEditForPasswordType() {
		// Only masks the displayed characters; the input type is left as it was.
		mValueEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	public void setEditForTelephoneType() {
		mValueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	public void setEditInput(int type) {
		mValueEdit.setInputType(type);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setHint(String hintStr) {
		// Routed by the current style like setValue, so it must follow setItemStyle to reach the
		// right view.
		if (mStyle == ItemStyle.EDIT) {
			hintStr = StringUtil.getDefaultString(hintStr);
			mValueEdit.setHint(hintStr);
		} else {
			hintStr = StringUtil.getDefaultString(hintStr);
			mValueText.setHint(hintStr);
		}
	}

	// 右边图标视图（箭头）
	public void setIsArrowViewVisible(boolean isVisible) {
		if (isVisible) {
			mArrowView.setVisibility(View.VISIBLE);
		} else {
			mArrowView.setVisibility(View.GONE);
		}
	}

	// 截止日期是否可以选择，默认可选择
	public void setIsDeadlineCanSelect(boolean mIsDeadlineCanSelect) {
		this.mIsDeadlineCanSelect = mIsDeadlineCanSelect;
	}

	// 分割线视图
	public void setIsDividerViewVisible(boolean isVisible) {
        // Divider and footer are exclusive: showing the divider hides the footer. This does not
        // recurse, because hiding the footer never calls back into the divider setter.
        mDividerView.setVisibility(isVisible ? VISIBLE : GONE);
        if (isVisible) {
            setIsFooterViewVisible(false);
        }
	}

    // 底部视图
    public void setIsFooterViewVisible(boolean isVisible) {
        // false keeps the footer's bottom margin at 0.
        setIsFooterViewVisible(isVisible, false);
    }

    // 头部视图
    public void setIsHeaderViewVisible(boolean isVisible) {
        // false gives the header the full mItemMargin as its top margin.
        setIsHeaderViewVisible(isVisible, false);
    }

	// 设置样式
	public void setItemStyle(ItemStyle style) {
		// Each branch sets the visibility of every value widget so no view from an earlier style
		// is left showing. SELECT, EDIT, BOOL and NUMBER use the fixed item height resource; the
		// others wrap their content.
		mStyle = style;

		// The cast requires the content view's parent in the inflated layout to be a LinearLayout;
		// this same params object is changed in the branches and set back after them.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		if (mStyle == ItemStyle.SELECT) {
			// 选择 样式
			setIsArrowViewVisible(true);

			mValueText.setVisibility(View.VISIBLE);// 设置vaue
			mValueText.setSingleLine(false);
			// A fixed placeholder hint; setHint or a CommonItem hint can replace it afterwards.
			mValueText.setHint(R.string.ebei_options);

			mValueEdit.setVisibility(View.GONE);

			setButtonView(-1, null);
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = mContext.getResources().getDimensionPixelOffset(
					R.dimen.ebei_item_common_height);
		} else if (mStyle == ItemStyle.EDIT) {
			// 编辑 样式
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.VISIBLE);

			setButtonView(-1, null);// 图片
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = mContext.getResources().getDimensionPixelOffset(
					R.dimen.ebei_item_common_height);

			// Makes the edit box transparent and fully interactive, and clears its click listener,
			// so settings made earlier by callers do not carry into EDIT style.
			mValueEdit
					.setBackgroundResource(com.talvifen.library.R.color.ebei_transparent);
			mValueEdit.setClickable(true);
			mValueEdit.setEnabled(true);
			mValueEdit.setFocusable(true);
			mValueEdit.setFocusableInTouchMode(true);
			mValueEdit.setOnClickListener(null);

		} else if (mStyle == ItemStyle.BOOL) {
			// 方框选择样式
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.GONE);

			// Unlike the other branches, BOOL shows the image directly instead of using
			// setButtonView, because it installs its own toggle listener below.
			mImageView.setVisibility(View.VISIBLE);// 图像视图
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = mContext.getResources().getDimensionPixelOffset(
					R.dimen.ebei_item_common_height);

			// Toggles between the closed and open switch images, storing the current drawable id
			// in the tag. A missing tag parses as 0, which is not the closed id, so a tap then
			// sets it to closed. Nothing changes while no OnSelectListener is set.
			mImageView.setOnClickListener(new OnClickListener() {
				@Override
				@SensorsDataInstrumented
                public void onClick(View v) {
					int tempSrc = 0;
					Object object = v.getTag();
					if (object != null) {
						tempSrc = StringUtil.parseInt(object.toString());
					}

					if (tempSrc == R.drawable.ebei_switch_close) {
						if (mOnSelectListener != null) {
							mImageView
									.setImageResource(R.drawable.ebei_switch_open);
							mImageView.setTag(R.drawable.ebei_switch_open);
							mOnSelectListener.onSelect(true);
						}
					} else {
						if (mOnSelectListener != null) {
							mImageView
									.setImageResource(R.drawable.ebei_switch_close);
							mImageView.setTag(R.drawable.ebei_switch_close);
							mOnSelectListener.onSelect(false);
						}
					}
					// Reports the click to the Sensors Data analytics SDK after the toggle has
					// run.
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// Each switch into BOOL resets the switch to closed, and the tag must match the image
			// because the click handler reads it.
			mImageView.setImageResource(R.drawable.ebei_switch_close);// 关闭状态
			mImageView.setTag(R.drawable.ebei_switch_close);
		} else if (mStyle == ItemStyle.BUTTON) {
			// 按钮 样式
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.GONE);

			mImageView.setVisibility(View.GONE);// 图像视图
			// BUTTON shows only the right button; its text and listener come from
			// setRightButtonView.
			mBtnRight.setVisibility(View.VISIBLE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = LayoutParams.WRAP_CONTENT;
		} else if (mStyle == ItemStyle.SELECT_SINGLE) {
			// 单项选择样式
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.GONE);

			setButtonView(-1, null);
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = LayoutParams.WRAP_CONTENT;
		} else if (mStyle == ItemStyle.NUMBER) {
			// 参数调节
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.GONE);

			setButtonView(-1, null);
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.VISIBLE);// 变量统计视图
			lp.height = mContext.getResources().getDimensionPixelOffset(
					R.dimen.ebei_item_common_height);
		} else if (mStyle == ItemStyle.ITEMS_GRID) {
			// 多图展示
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			mValueText.setVisibility(View.GONE);// 设置vaue
			mValueEdit.setVisibility(View.GONE);

			setButtonView(-1, null);
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			// The horizontal media view is hidden in every branch, ITEMS_GRID included.
			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = LayoutParams.WRAP_CONTENT;
		} else {
			// 其他样式
			setIsArrowViewVisible(false);// 右边图标视图（箭头）

			// DEFAULT and any other value show the read-only text with multi-line wrapping.
			mValueText.setVisibility(View.VISIBLE);// 设置vaue
			mValueText.setSingleLine(false);
			mValueEdit.setVisibility(View.GONE);

			setButtonView(-1, null);
			mBtnRight.setVisibility(View.GONE);// 按钮
			mBtnTextRight.setVisibility(View.GONE);// 文本按钮

			mMediaParentView.setVisibility(View.GONE);// 中间滑动布局
			mNumberView.setVisibility(View.GONE);// 变量统计视图
			lp.height = LayoutParams.WRAP_CONTENT;
		}

		mContentView.setLayoutParams(lp);

		// Removing first means repeated style changes never stack watchers. A new watcher is
		// attached only if the edit box ended up visible, which only EDIT does.
		mValueEdit.removeTextChangedListener(mEditWatcher);
		if (mValueEdit.getVisibility() == View.VISIBLE) {
			mValueEdit.addTextChangedListener(mEditWatcher = new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if (mDetailItem != null) {
						// Keeps the bound CommonItem in step with every change, including setText
						// calls made by code.
						mDetailItem.setValue(s.toString());
					}
					if (mTextWatcher != null) {
						mTextWatcher.afterTextChanged(s);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if (mTextWatcher != null) {
						mTextWatcher.beforeTextChanged(s, start, count, after);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (mTextWatcher != null) {
						mTextWatcher.onTextChanged(s, start, before, count);
					}
				}
			});
		}

	}

	public void setNumber(float number) {
		mNumberView.setNumber(number);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mOnItemSelectListener = listener;
	}

	public void setOnNumberVariateListener(NumberVariateView.OnNumberVariateListener listener) {
		mNumberView.setOnNumberVariateListener(listener);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	public void setRightButtonTextView(String buttonText,
                                       OnClickListener listener) {
		mBtnTextRight.setOnClickListener(listener);
		if (StringUtil.isEmpty(buttonText)) {
             mBtnTextRight.setVisibility(View.GONE);
         } else {
             mBtnTextRight.setText(buttonText);
             mBtnTextRight.setVisibility(View.VISIBLE);
         }
	}

	public void setRightButtonView(String text, OnClickListener listener) {
		// Visibility follows the listener, not the text: a null listener hides the button even if
		// text is given.
		mBtnRight.setOnClickListener(listener);
		if (listener == null) {
			mBtnRight.setVisibility(View.GONE);// 按钮
		} else {
			mBtnRight.setText(text);
			mBtnRight.setVisibility(View.VISIBLE);// 按钮
		}
	}

	public void setTextColor(int textColor) {
		mValueText.setTextColor(textColor);
	}

	public void setTextSingleLine(boolean singleLine) {
		mValueText.setSingleLine(singleLine);
	}

	public void setTitle(int title) {
		mTitleText.setText(title);
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	public void setTitleAndValue(String title, String value) {
		// The value always goes to the text view, whatever the current style.
		setTitle(title);
		setTextValue(value);
	}

	public void setTitleColor(int titleColor) {
		mTitleText.setTextColor(titleColor);
	}

	public void setTitleMinWidth(int titleMinWidth) {
		mTitleText.setMinWidth(titleMinWidth);
	}

	public void setValue(int value) {
		// The int reaches TextView.setText(int), so it is looked up as a string resource id.
		if (mStyle == ItemStyle.EDIT) {
			setEditValue(value);
		} else {
			setTextValue(value);
		}
	}

	public void setValue(String value) {
		if (mStyle == ItemStyle.EDIT) {
			setEditValue(value);
		} else {
			setTextValue(value);
		}
	}

	public void setViewBackgroundResource(int resId) {
		mContentView.setBackgroundResource(resId);
	}

	public void setViewClickListener(OnClickListener listener) {
		// Sets the listener on the whole row rather than on an inner view; null removes it.
		setOnClickListener(listener);
	}

    /** 底部视图
     * @param isUpdateMargins 外边距是否更新
     */
    public void setIsFooterViewVisible(boolean isVisible, boolean isUpdateMargins) {
        // Bottom margin is mItemMargin when isUpdateMargins is true and 0 otherwise. Showing the
        // footer hides the divider; that call does not loop back, because it only hides the footer
        // when asked to show the divider.
        mFooterView.setVisibility(isVisible ? VISIBLE : GONE);

        int margins = isUpdateMargins ? mItemMargin : 0;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mFooterView.getLayoutParams();
        lp.setMargins(0, 0, 0, margins);
        mFooterView.setLayoutParams(lp);

        if (isVisible) {
            setIsDividerViewVisible(false);
        }
    }

    /** 头部视图
     * @param isUpdateMargins 外边距是否更新
     */
    public void setIsHeaderViewVisible(boolean isVisible, boolean isUpdateMargins) {
        // The flag works the opposite way to the footer's: true gives a 0 top margin and false
        // gives mItemMargin. CommonListView passes false only when a row opens a new group after
        // the first row.
        mHeaderView.setVisibility(isVisible ? VISIBLE : GONE);

        int margins = isUpdateMargins ? 0 : mItemMargin;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mHeaderView.getLayoutParams();
        lp.setMargins(0, margins, 0, 0);
        mHeaderView.setLayoutParams(lp);
    }
}
