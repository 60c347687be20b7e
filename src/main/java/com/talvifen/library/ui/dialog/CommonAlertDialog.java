/*
 * A configurable Android dialog that inflates one layout holding every variant (plain message,
 * spinner, selector row, custom view, string list and progress bar) and shows only the sections
 * the chosen DialogStyle needs. Most setters only store values in fields. initData must run after
 * configuration to size the window, copy those fields into the views and pick which sections are
 * visible. Clicks on the ok, cancel, mid and select views go through onOkClick and its siblings to
 * the registered OnBtnClickListener, or dismiss the dialog when none is set. The LIST style is
 * drawn by the inner ListAdapter, which reads mList, mListMode and mSelectMap from the outer
 * instance.
 */
package com.talvifen.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.library.R;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonAlertDialog extends Dialog {
	private Context mContext;
	private String title;
	private String message;
	private String midText;
	private String btnOkText;
	private String btnCancelText;
	/**
	 * -1 means no color was chosen, so initData keeps the layout's own text color for the button.
	 */
	private int btnOkColor = -1;
	private int btnCancelColor = -1;
	TextView mTitleText, mMessageText, mProgressMessageText;
	Button mOkView, mCancelView, mMidView;
	private boolean isFullScreen;
	private boolean isFullMode;
	/**
	 * -1 means no gravity was chosen; initData applies the value only when it is greater than -1.
	 */
	private int messageGravity = -1;

	private BaseAdapter mAdapter;
	private List<String> mList = new ArrayList<String>();
	ListView mListView;
	TextView mSelectValue;
	private String selectValue;
	private boolean isButtonVisible = true;
	private boolean isCancelButtonVisible = true;
	View mViewButton, mViewSelect, mViewProgress, mProgressBarView, mProgressBarP, mProgressBar;
	View mViewParent;
	TextView mProgressText;
	/**
	 * Pixel width of a 100% bar in the PROGRESS_BAR style, computed once in initView and scaled by
	 * setProgress.
	 */
	private int mTotalWidth;
	LinearLayout mCustomView;
	private View customItemView;

	/**
	 * ALERT matches none of the named branches in initData, so it takes the plain-message else
	 * branch.
	 */
	private DialogStyle mDialogStyle = DialogStyle.ALERT;
	private ListMode mListMode = ListMode.NORMAL;
	/**
	 * Keys are list strings currently marked selected; a missing key reads as unselected, and
	 * equal strings in mList share one entry, so they show the same check state.
	 */
	private Map<String, Boolean> mSelectMap = new HashMap<>();
	/**
	 * Mirrors the last setCancelable value; when true, initData makes a tap on the padded area
	 * around the card dismiss the dialog.
	 */
	private boolean mCancelable = true;
	private OnBtnClickListener mOkClickListener, mCancelClickListener, mMidClickListener, mSelectClickListener;
	private DialogInterface.OnDismissListener mOnDismissListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * -1 means no background override; any other value replaces the card background after the
	 * style branch, including the transparent one CUSTOM_EMPTY sets.
	 */
	private int backgroundResource = -1;

	private View mRootView;

	/**
	 * initView runs in the constructor, so every view field exists before any setter or initData
	 * call.
	 */
	public CommonAlertDialog(Context context) {
		super(context, R.style.EbeiCustomDimFullDialog);
		initView(context);
	}

	public CommonAlertDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public Context getActivityContext() {
		return this.mContext;
	}

	/**
	 * Builds a new dialog on the given context from this one's stored text, style, list, custom
	 * view and listeners; colors, background, full-screen and full-mode flags, cancelability and
	 * the dismiss listener are not copied. The custom view instance is shared, and initData
	 * detaches it from its current parent, so only one dialog can host it at a time. The caller
	 * must still call initData on the copy.
	 */
	public CommonAlertDialog getClone(Context context) {
		CommonAlertDialog dialog = new CommonAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setStyle(this.mDialogStyle);
		dialog.setMessageGravity(messageGravity);
		dialog.setSelectValue(selectValue);
		dialog.setButtonMidText(midText);
		dialog.setButtonText(btnOkText, btnCancelText);
		dialog.setCancelButtonVisible(this.isCancelButtonVisible);
		dialog.setCustomView(customItemView);
		dialog.setListMode(mListMode);
		dialog.setList(mList);
		dialog.setOkClickListener(mOkClickListener);
		dialog.setCancelClickListener(mCancelClickListener);
		dialog.setMidClickListener(mMidClickListener);
		dialog.setSelectClickListener(mSelectClickListener);
		dialog.setOnItemClickListener(onItemClickListener);
		return dialog;
	}

	public DialogInterface.OnDismissListener getDismissClickListener() {
		return mOnDismissListener;
	}

	/**
	 * Pushes the stored configuration into the views. Repeated calls re-apply it, though PROGRESS
	 * leaves isButtonVisible false for later calls.
	 */
	public void initData() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.width = LayoutParams.MATCH_PARENT;
		// Height is the display height plus the status bar height, e.g. 1920 + 72 = 1992 px with
		// the window pinned to the top.
		lp.height = mContext.getResources().getDisplayMetrics().heightPixels + ViewUtil
				.getStatusBarHeight(mContext);
		dialogWindow.setAttributes(lp);

		if (StringUtil.isStringNullOrEmpty(this.title)) {
			mTitleText.setVisibility(View.GONE);
		} else {
			mTitleText.setText(this.title);
			mTitleText.setVisibility(View.VISIBLE);
		}
		mMessageText.setText(this.message);
		// Lets a message longer than the TextView's height scroll inside it.
		mMessageText.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (messageGravity > -1) {
			mMessageText.setGravity(messageGravity);
		}
		if (!StringUtil.isStringNullOrEmpty(btnOkText)) {
			mOkView.setText(btnOkText);
		}
		if (btnOkColor != -1) {
			mOkView.setTextColor(btnOkColor);
		}
		if (!StringUtil.isStringNullOrEmpty(btnCancelText)) {
			mCancelView.setText(btnCancelText);
		}
		if (btnCancelColor != -1) {
			mCancelView.setTextColor(btnCancelColor);
		}

		if (StringUtil.isStringNullOrEmpty(midText)) {
			mMidView.setVisibility(View.GONE);
		} else {
			mMidView.setText(midText);
			mMidView.setVisibility(View.VISIBLE);
		}

		// With cancel hidden, the ok button fills the row alone, so it takes the background that
		// rounds both sides instead of only the right.
		if (isCancelButtonVisible) {
			mCancelView.setVisibility(View.VISIBLE);
			mOkView.setBackgroundResource(R.drawable.ebei_dialog_btn_bg_right_selector);
		} else {
			mCancelView.setVisibility(View.GONE);
			mOkView.setBackgroundResource(R.drawable.ebei_dialog_btn_bg_left_and_right_selector);
		}

		// PROGRESS shows the message in the spinner's own text view and clears isButtonVisible, so
		// the later isButtonVisible check hides the buttons too; the card shrinks to its content
		// width.
		if (mDialogStyle == DialogStyle.PROGRESS) {
			if (StringUtil.isStringNullOrEmpty(this.message)) {
				mProgressMessageText.setVisibility(View.GONE);
			} else {
				mProgressMessageText.setText(this.message);
				mProgressMessageText.setVisibility(View.VISIBLE);
			}
			mMessageText.setVisibility(View.GONE);
			isButtonVisible = false;
			mViewButton.setVisibility(View.GONE);
			mViewProgress.setVisibility(View.VISIBLE);
			mViewSelect.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mViewParent.getLayoutParams();
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			mViewParent.setLayoutParams(layoutParams);
		} else if (mDialogStyle == DialogStyle.SELECT) {
			mMessageText.setVisibility(View.GONE);
			mViewButton.setVisibility(View.VISIBLE);
			mViewProgress.setVisibility(View.GONE);
			mViewSelect.setVisibility(View.VISIBLE);
			mProgressBarView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			if (!StringUtil.isStringNullOrEmpty(selectValue)) {
				mSelectValue.setText(selectValue);
			}
		} else if (mDialogStyle == DialogStyle.CUSTOM || mDialogStyle == DialogStyle.CUSTOM_EMPTY) {
			mMessageText.setVisibility(View.GONE);
			mViewButton.setVisibility(View.VISIBLE);
			mViewProgress.setVisibility(View.GONE);
			mViewSelect.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// removeAllViews clears any view added by an earlier initData. The custom view is then
			// detached from an existing parent, because Android throws when adding a view that
			// already has one.
			if (customItemView != null) {
				mCustomView.removeAllViews();
				if (customItemView.getParent() instanceof ViewGroup) {
					((ViewGroup)customItemView.getParent()).removeView(customItemView);
				}
				// A view with no layout params is added at wrap_content in both directions;
				// otherwise its own params are kept.
				if (customItemView.getLayoutParams() == null) {
					mCustomView.addView(customItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					mCustomView.addView(customItemView);
				}
			}
			// CUSTOM_EMPTY hides the title, the button row, the card background and its padding
			// around the custom view. Full mode also removes the root padding and stretches the
			// card to full height; otherwise card and container both wrap their content width.
			if (mDialogStyle == DialogStyle.CUSTOM_EMPTY) {
				if (isFullMode) {
					mRootView.setPadding(0, 0, 0, 0);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mViewParent.getLayoutParams();
					layoutParams.height = LayoutParams.MATCH_PARENT;
					mViewParent.setLayoutParams(layoutParams);
				} else {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mCustomView.getLayoutParams();
					layoutParams.width = LayoutParams.WRAP_CONTENT;
					mCustomView.setLayoutParams(layoutParams);

					LinearLayout.LayoutParams viewParent = (LinearLayout.LayoutParams)mViewParent.getLayoutParams();
					viewParent.width = LayoutParams.WRAP_CONTENT;
					mViewParent.setLayoutParams(viewParent);
				}

				mTitleText.setVisibility(View.GONE);

				mViewButton.setVisibility(View.GONE);
				mViewParent.setBackgroundResource(R.color.ebei_transparent);
				mCustomView.setPadding(0, 0, 0, 0);
			}
		} else if (mDialogStyle == DialogStyle.LIST) {
			mMessageText.setVisibility(View.GONE);
			mViewButton.setVisibility(View.VISIBLE);
			mViewProgress.setVisibility(View.GONE);
			mViewSelect.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			// The map is rebuilt on every call, so selectValue is the only preselected row; a
			// fresh adapter then reads mList and mListMode.
			mSelectMap.clear();
			if (!StringUtil.isStringNullOrEmpty(selectValue)) {
				mSelectMap.put(selectValue, true);
			}
			mAdapter = new ListAdapter();
			mListView.setAdapter((ListAdapter)mAdapter);
		} else if (mDialogStyle == DialogStyle.PROGRESS_BAR) {
			mMessageText.setVisibility(View.GONE);
			mViewButton.setVisibility(View.GONE);
			mViewProgress.setVisibility(View.GONE);
			mViewSelect.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.VISIBLE);
			mCustomView.setVisibility(View.GONE);
			// An empty message leaves the layout's text in tv_progress; setProgressText can
			// replace it later.
			if (!StringUtil.isStringNullOrEmpty(message)) {
				mProgressText.setText(this.message);
			}
		} else {
			mMessageText.setVisibility(View.VISIBLE);
			mViewButton.setVisibility(View.VISIBLE);
			mViewProgress.setVisibility(View.GONE);
			mViewSelect.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
		}

		// Runs after the style branch, so isButtonVisible overrides whatever button-row visibility
		// a branch set; of the branches, only PROGRESS changes the flag itself.
		if (isButtonVisible) {
			mViewButton.setVisibility(View.VISIBLE);
		} else {
			mViewButton.setVisibility(View.GONE);
		}

		if (backgroundResource != -1) {
			mViewParent.setBackgroundResource(backgroundResource);
		}

		// PROGRESS forces cancelable on, overriding an earlier setCancelable(false), which also
		// makes the mCancelable check below true.
		if (mDialogStyle == DialogStyle.PROGRESS) {
			this.setCancelable(true);
			mRootView.setPadding(0, 0, 0, 0);
		}

		if (mCancelable) {
			mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					ViewUtil.dismissDialog(CommonAlertDialog.this);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// A clickable card keeps taps inside it from falling through to the root view, whose
			// listener would dismiss the dialog.
			mViewParent.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// 消耗点击事件
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}

	}

	//from DialogFragment
	public CommonAlertDialog initFromDialogFragment(final CommonAlertDialogFragment dialogFragment) {
		// Works only from the fragment's getters and ignores this instance's state. A wrapper is
		// always set for all four buttons, so the dismiss fallback in onOkClick and its siblings
		// never runs here; each tap calls the fragment's listener with the fragment in place of
		// the dialog.
		CommonAlertDialog dialog = new CommonAlertDialog(dialogFragment.getContext());
		dialog.setTitle(dialogFragment.getTitle());
		dialog.setMessage(dialogFragment.getMessage());
		dialog.setStyle(dialogFragment.getDialogStyle());
		dialog.setMessageGravity(dialogFragment.getMessageGravity());
		dialog.setSelectValue(dialogFragment.getSelectValue());
		dialog.setButtonMidText(dialogFragment.getMidText());
		dialog.setButtonText(dialogFragment.getBtnOkText(), dialogFragment.getBtnCancelText());
		dialog.setCancelButtonVisible(dialogFragment.getIsCancelButtonVisible());
		dialog.setOkClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(View view, CommonAlertDialog dialog) {
				dialogFragment.getOkClickListener().onClick(view, dialogFragment);
			}
		});
		dialog.setCancelClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(View view, CommonAlertDialog dialog) {
				dialogFragment.getCancelClickListener().onClick(view, dialogFragment);
			}
		});
		dialog.setMidClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(View view, CommonAlertDialog dialog) {
				dialogFragment.getMidClickListener().onClick(view, dialogFragment);
			}
		});
		dialog.setSelectClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(View view, CommonAlertDialog dialog) {
				dialogFragment.getSelectClickListener().onClick(view, dialogFragment);
			}
		});
		return dialog;
	}

	/**
	 * Inflates the layout, binds the view fields, wires the four click paths and sets the root
	 * padding. mContext is cast to Activity, so a context that is not an Activity throws
	 * ClassCastException here.
	 */
	public void initView(Context context) {
		mContext = context;

		View view = LayoutInflater.from(context).inflate(R.layout.ebei_view_message_dialog, null);
		mTitleText = (TextView)view.findViewById(R.id.tv_title);
		mMessageText = (TextView)view.findViewById(R.id.tv_message);
		mOkView = (Button)view.findViewById(R.id.btn_ok);
		mOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				onOkClick(view);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		mCancelView = (Button)view.findViewById(R.id.btn_cancel);
		mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				onCancelClick(view);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		mMidView = (Button)view.findViewById(R.id.btn_mid);
		mMidView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				onMidClick(view);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		mProgressMessageText = (TextView)view.findViewById(R.id.tv_message2);
		mViewButton = view.findViewById(R.id.view_button);
		mViewProgress = view.findViewById(R.id.view_progress);
		mViewParent = view.findViewById(R.id.view_parent);
		mViewSelect = view.findViewById(R.id.view_select);
		mViewSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				onSelectClick(view);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		mSelectValue = (TextView)view.findViewById(R.id.tv_select_value);
		mListView = (ListView)view.findViewById(R.id.view_list);
		mProgressBarView = view.findViewById(R.id.view_progress2);

		mProgressText = (TextView)view.findViewById(R.id.tv_progress);
		mProgressBar = view.findViewById(R.id.iv_progress);
		mProgressBarP = view.findViewById(R.id.view_progressbar);

		mCustomView = (LinearLayout) view.findViewById(R.id.view_custom);

		// Vertical padding is a tenth of the screen height and horizontal padding is 20dp, e.g.
		// 192 px and 60 px on a 1920 px-high screen at density 3.
		int padding = ViewUtil.getScreenSize((Activity)mContext).heightPixels / 10;
		int margin = ViewUtil
				.dp2px(mContext, 20);
		view.setPadding(margin, padding, margin, padding);

		// Screen width minus both margins and 35dp on each side, e.g. 1080 - 120 - 210 = 750 px at
		// density 3.
		mTotalWidth = ViewUtil.getScreenSize((Activity)mContext).widthPixels - margin * 2 - ViewUtil
				.dp2px(mContext, 35) * 2;

		this.setContentView(view);

		mRootView = view;

	}

	/**
	 * A registered listener replaces the default dismissal, so it must dismiss the dialog itself
	 * if that is wanted; mid, ok and select follow the same rule.
	 */
	void onCancelClick(View view) {
		if (mCancelClickListener != null) {
			mCancelClickListener.onClick(view, this);
		} else {
			this.dismiss();
		}
	}

	void onMidClick(View view) {
		if (mMidClickListener != null) {
			mMidClickListener.onClick(view, this);
		} else {
			this.dismiss();
		}
	}

	void onOkClick(View view) {
		if (mOkClickListener != null) {
			mOkClickListener.onClick(view, this);
		} else {
			this.dismiss();
		}
	}

	void onSelectClick(View view) {
		if (mSelectClickListener != null) {
			mSelectClickListener.onClick(view, this);
		} else {
			this.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-applied on every start, so the immersive flags return each time the dialog is shown
		// again.
		if (isFullScreen) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Only later uses of mContext see the new context, such as initData's sizing and the adapter's
	 * inflation; views already inflated keep the one passed to initView.
	 */
	public void setActivityContext(Context context) {
		mContext = context;
	}

	public void setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
	}

	public void setButtonColor(int btnOkColor, int btnCancelColor) {
		this.btnOkColor = btnOkColor;
		this.btnCancelColor = btnCancelColor;
	}

	public void setButtonMidText(String midText) {
		this.midText = midText;
	}

	public void setButtonText(String btnOkText, String btnCancelText) {
		this.btnOkText = btnOkText;
		this.btnCancelText = btnCancelText;
	}

	public void setButtonVisible(boolean isButtonVisible) {
		this.isButtonVisible = isButtonVisible;
	}

	public void setCancelButtonVisible(boolean isCancelButtonVisible) {
		this.isCancelButtonVisible = isCancelButtonVisible;
	}

	public void setCancelClickListener(OnBtnClickListener onBtnClickListener) {
		mCancelClickListener = onBtnClickListener;
	}

	/**
	 * Keeps Dialog's own back-key and outside-touch behavior and the mirrored flag for initData in
	 * step.
	 */
	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		this.mCancelable = cancelable;
	}

	public void setCustomView(View view) {
		customItemView = view;
	}

	public void setDismissClickListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}

	public void setFullMode(boolean isFullMode) {
		this.isFullMode = isFullMode;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * Copies the elements into the dialog's own list, so later changes to the caller's list are
	 * not seen; null or empty input leaves the list empty.
	 */
	public void setList(List<String> list) {
		mList.clear();
		if (list != null && list.size() > 0) {
			mList.addAll(list);
		}
	}

	public void setListMode(ListMode listMode) {
		mListMode = listMode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageGravity(int gravity) {
		this.messageGravity = gravity;
	}

	public void setMidClickListener(OnBtnClickListener onBtnClickListener) {
		mMidClickListener = onBtnClickListener;
	}

	public void setOkClickListener(OnBtnClickListener onBtnClickListener) {
		mOkClickListener = onBtnClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Clamps to 0..100 and sets the bar width at once, without initData; multiplying before
	 * dividing keeps precision, e.g. 750 * 40 / 100 = 300 px.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		int width = mTotalWidth * progress / 100;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mProgressBar.getLayoutParams();
		layoutParams.width = width;
		mProgressBar.setLayoutParams(layoutParams);
	}

	public void setProgressText(String progressText) {
		mProgressText.setText(progressText);
	}

	public void setSelectClickListener(OnBtnClickListener onBtnClickListener) {
		mSelectClickListener = onBtnClickListener;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public void setStyle(DialogStyle style) {
		mDialogStyle = style;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stores the value and updates the selector text at once; a null value goes through
	 * StringUtil.getDefaultString before display.
	 */
	public void updateSelectValue(String selectValue) {
		setSelectValue(selectValue);
		if (mSelectValue != null) {
			mSelectValue.setText(StringUtil.getDefaultString(selectValue));
		}
	}

	/**
	 * NORMAL shows plain rows, SINGLE adds a check mark with one selection at a time, and OPTION
	 * draws centered blue text with extra vertical padding.
	 */
	public enum ListMode {
		NORMAL, SINGLE, OPTION
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Top and bottom padding, in pixels, for rows in OPTION mode.
		 */
		private int optionMargin = ViewUtil
				.dp2px(mContext, 5);

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so every per-row property below is set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ebei_view_list_text_with_check, null);
			}

			TextView name = (TextView)convertView.findViewById(R.id.tv_name);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_image);

			String value = getItem(position);

			name.setText(value);
			if (mListMode == ListMode.SINGLE) {
				imageView.setVisibility(View.VISIBLE);
				// A missing map entry counts as unselected rather than unboxing null.
				boolean isSelected = mSelectMap.get(value) == null ? false : mSelectMap.get(value);
				if (isSelected) {
					imageView.setImageResource(R.drawable.ebei_btn_list_selected);
				} else {
					imageView.setImageResource(R.color.ebei_transparent);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}

			if (mListMode == ListMode.OPTION) {
				name.setTextColor(mContext.getResources().getColor(R.color.ebei_blue));
				name.setGravity(Gravity.CENTER_HORIZONTAL);
				name.setPadding(name.getPaddingLeft(), optionMargin, name.getPaddingRight(), optionMargin);
			}

			// The click handler reads the row index back from this tag; retagging on every call
			// keeps it in step with the row a recycled view now shows.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					if (mListMode == ListMode.SINGLE) {
						// Clearing before the put keeps at most one row selected, and
						// notifyDataSetChanged redraws the check marks.
						mSelectMap.clear();
						int position = Integer.valueOf(view.getTag().toString());
						mSelectMap.put(getItem(position), true);
						notifyDataSetChanged();
					}

					if (onItemClickListener != null) {
						// Passes the index from this getView call and 0 as the row id rather than
						// getItemId.
						onItemClickListener.onItemClick(mListView, view, position, 0);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
			return convertView;
		}

	}

	/**
	 * Receives the dialog so the handler can dismiss it or read its state.
	 */
	public interface OnBtnClickListener {
		void onClick(View view, CommonAlertDialog dialog);
	}

}
