/*
 * Builds and shows a bottom action sheet in a platform Dialog. builder must be called first,
 * because it inflates the layout and creates the dialog used by setTitle, setCancelable and show.
 * Items can be added any time before show. show clears the rows and rebuilds one TextView per
 * stored item, with a background chosen by its position, so calling show again does not duplicate
 * rows. Cancel taps and item taps both dismiss the sheet and are reported to the analytics helper.
 */
package com.talvifen.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.library.R;
import com.talvifen.library.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet: optional title, one row per item and a cancel row. Items are numbered from 1
 * (top) in {@link OnSheetItemClickListener#onClick(int)}; a tap on an item dismisses the sheet.
 */
public class ActionSheetDialog {
	// More items than this scroll inside half the screen height.
	private static final int MAX_ITEMS_UNSCROLLED = 6;
	/**
	 * Row height in dp, converted to pixels for each row.
	 */
	private static final int ITEM_HEIGHT_DP = 45;

	private Activity mContext;
	private Dialog mDialog;
	private TextView mTitleView;
	private LinearLayout mContentLayout;
	private ScrollView mScrollLayout;
	/**
	 * Changes which background the first row gets; setTitle sets it and nothing resets it.
	 */
	private boolean mShowTitle = false;
	/**
	 * Kept across show calls; rows are rebuilt from this list each time.
	 */
	private List<SheetItem> mSheetItems = new ArrayList<>();
	private DisplayMetrics mMetrics;

	public ActionSheetDialog(Activity context) {
		mContext = context;
		// Read at construction; used for the sheet's minimum width and its scroll height cap.
		mMetrics = ViewUtil.getScreenSize(context);
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ebei_toast_view_actionsheet, null);
		// Full screen width, so the sheet spans the bottom edge.
		view.setMinimumWidth(mMetrics.widthPixels);
		mScrollLayout = (ScrollView) view.findViewById(R.id.sLayout_content);
		mContentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
		mTitleView = (TextView) view.findViewById(R.id.txt_title);
		TextView cancelView = (TextView) view.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				mDialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		mDialog = new Dialog(mContext, R.style.EbeiActionSheetDialogStyle);
		mDialog.setContentView(view);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.START | Gravity.BOTTOM);
			window.setWindowAnimations(R.style.EbeiActionSheetDialogAnimation);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Zero offsets pin the window to the bottom start corner set by the gravity above.
			lp.x = 0;
			lp.y = 0;
			window.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		mShowTitle = true;
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		mSheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		int size = mSheetItems.size();
		// With no items, only the title and the cancel row show, and the scroll height keeps its
		// layout value.
		if (size == 0) {
			return;
		}
		if (size > MAX_ITEMS_UNSCROLLED) {
			ViewGroup.LayoutParams params = mScrollLayout.getLayoutParams();
			// Example: seven items on a 1920-pixel-high screen cap the list at 960 pixels and make
			// it scroll. Six or fewer keep the layout's own height.
			params.height = mMetrics.heightPixels / 2;
			mScrollLayout.setLayoutParams(params);
		}
		// Counting starts at 1, so the number passed to listeners is the row's on-screen position.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = mSheetItems.get(i - 1);
			TextView textView = new TextView(mContext);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			// The title, when shown, is the top of the sheet, so the first item is a middle one.
			int background;
			// Example: three items without a title get top, middle and bottom backgrounds; with a
			// title they get middle, middle and bottom. A lone item gets the single background, or
			// bottom under a title.
			if (size == 1) {
				background = mShowTitle ? R.drawable.ebei_actionsheet_bottom_selector : R.drawable.ebei_actionsheet_single_selector;
			} else if (i == size) {
				background = R.drawable.ebei_actionsheet_bottom_selector;
			} else if (i == 1 && !mShowTitle) {
				background = R.drawable.ebei_actionsheet_top_selector;
			} else {
				background = R.drawable.ebei_actionsheet_middle_selector;
			}
			textView.setBackgroundResource(background);
			// A null color falls back to Blue, the enum's only value.
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(mContext.getResources().getColor(color.getColorRes()));
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					ViewUtil.dp2px(mContext, ITEM_HEIGHT_DP)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// A null listener is allowed; the tap still dismisses the sheet.
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
					mDialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			mContentLayout.addView(textView);
		}
	}

	public void show() {
		mContentLayout.removeAllViews();
		setSheetItems();
		mDialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue(R.color.ebei_blue);

		private int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}

		public int getColorRes() {
			return colorRes;
		}
	}
}
