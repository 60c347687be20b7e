/*
 * Builds a configurable dialog from one inflated layout. Callers set the title, message, button
 * texts, click listeners, a DialogStyle and an optional list or custom view through setters, and
 * then call show. onCreateView reads those fields once and shows or hides the progress,
 * select-row, custom, list or plain-message sections to match the style. Button clicks go to the
 * matching OnBtnClickListener, and the dialog dismisses itself when that listener is null. In LIST
 * style the inner adapter draws mList and, in SINGLE mode, keeps the one checked entry in
 * mSelectMap.
 */
package com.talvifen.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 自定义对话框
 */

public class CommonAlertDialogFragment extends DialogFragment {

    /**
     * Affects only the LIST style. NORMAL shows plain rows. SINGLE shows a check image on the
     * selected row. OPTION draws the text in blue, centred, with extra vertical padding.
     */
    public enum ListMode {
        NORMAL, SINGLE, OPTION
    }

    /**
     * Receives the clicked view and this dialog. Once a listener is set, the dialog no longer
     * dismisses itself, so the listener must call dismiss when it wants the dialog closed.
     */
    public interface OnBtnClickListener {
        void onClick(View view, CommonAlertDialogFragment mDialogFragment);
    }

    /**
     * Used for screen size, dp conversion and inflation, and cast to Activity in onCreateView and
     * onStart. When nothing was set, it is filled from getActivity() at view creation.
     */
    private Context mContext;

    private String title;
    private String message;
    private String selectValue;

    /**
     * -1 keeps the gravity the layout declares. Only values above -1 are applied to the message
     * text.
     */
    private int messageGravity = -1;
    private com.talvifen.library.ui.dialog.DialogStyle mDialogStyle = com.talvifen.library.ui.dialog.DialogStyle.ALERT;
    private String btnOkText;
    private String btnCancelText;
    private String midText;

    private View customItemView;
    private OnBtnClickListener mOkClickListener;
    private OnBtnClickListener mSelectClickListener;
    private OnBtnClickListener mCancelClickListener;
    private OnBtnClickListener mMidClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private BaseAdapter mAdapter;
    /**
     * Owned by this fragment; setList copies entries into it instead of keeping the caller's list.
     */
    private List<String> mList = new ArrayList<>();

    /**
     * PROGRESS style forces this to false inside onCreateView, whatever the caller set.
     */
    private boolean isButtonVisible = true;
    private boolean isCancelButtonVisible = true;

    private ListMode mListMode = ListMode.NORMAL;
    /**
     * Keyed by item text, so two rows with equal text share one checked state.
     */
    private Map<String, Boolean> mSelectMap = new HashMap<>();


    /**
     * Skips the call when the dialog isn't on screen, so repeated dismiss requests are ignored.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (isShowing()) {
            super.dismissAllowingStateLoss();
        }
    }

    public Context getActivityContext() {
        return mContext;
    }

    public String getBtnCancelText() {
        return btnCancelText;
    }

    public String getBtnOkText() {
        return btnOkText;
    }

    public OnBtnClickListener getCancelClickListener() {
        return mCancelClickListener;
    }

    /**
     * Copies the configuration into a fresh fragment, which is useful because one fragment
     * instance can't be re-added once used. isButtonVisible, mOnDismissListener and mContext are
     * not copied and stay at their defaults. The custom view is the same View object, and
     * onCreateView detaches it from its old parent before reuse.
     */
    public CommonAlertDialogFragment getClone() {
        CommonAlertDialogFragment mDialogFragment = new CommonAlertDialogFragment();
        mDialogFragment.setTitle(title);
        mDialogFragment.setMessage(message);
        mDialogFragment.setStyle(mDialogStyle);
        mDialogFragment.setMessageGravity(messageGravity);
        mDialogFragment.setSelectValue(selectValue);
        mDialogFragment.setButtonMidText(midText);
        mDialogFragment.setButtonText(btnOkText, btnCancelText);
        mDialogFragment.setCancelButtonVisible(isCancelButtonVisible);
        mDialogFragment.setCustomView(customItemView);
        mDialogFragment.setListMode(mListMode);
        mDialogFragment.setList(mList);
        mDialogFragment.setOkClickListener(mOkClickListener);
        mDialogFragment.setCancelClickListener(mCancelClickListener);
        mDialogFragment.setMidClickListener(mMidClickListener);
        mDialogFragment.setSelectClickListener(mSelectClickListener);
        mDialogFragment.setOnItemClickListener(onItemClickListener);
        // Carries over the cancelable flag held by the DialogFragment base class.
        mDialogFragment.setCancelable(isCancelable());
        return mDialogFragment;
    }

    public com.talvifen.library.ui.dialog.DialogStyle getDialogStyle() {
        return mDialogStyle;
    }

    public DialogInterface.OnDismissListener getDismissClickListener() {
        return mOnDismissListener;
    }

    public boolean getIsCancelButtonVisible() {
        return isCancelButtonVisible;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageGravity() {
        return messageGravity;
    }

    public OnBtnClickListener getMidClickListener() {
        return mMidClickListener;
    }

    public String getMidText() {
        return midText;
    }

    public OnBtnClickListener getOkClickListener() {
        return mOkClickListener;
    }

    public OnBtnClickListener getSelectClickListener() {
        return mSelectClickListener;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Bound in onCreateView. They stay null until the first view creation, which updateSelectValue
     * checks for.
     */
    TextView mTitleText;
    TextView mMessageText;
    TextView mProgressMessageText;
    TextView mSelectValue;
    Button mOkView;
    Button mCancelView;
    Button mMidView;
    View mViewButton;
    View mViewProgress;
    View mViewParent;
    View mViewSelect;
    ListView mListView;
    LinearLayout mCustomView;


    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * The support Fragment also calls this from onAttach(Context). Together with the check in the
     * override below, the SDK test lets onCurrentAttach run once per attach on every API level.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onCurrentAttach(activity);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= 23) {
            onCurrentAttach(activity);
        }
    }

    /**
     * Empty hook for subclasses. It runs once per attach with the host context.
     */
    protected void onCurrentAttach(Context activity) {
    }

    /**
     * The cancel button either hands control to its listener or, when none is set, dismisses.
     */
    void onCancelClick(View view) {
        if (mCancelClickListener != null) {
            mCancelClickListener.onClick(view, this);
        } else {
            dismiss();
        }
    }

    /**
     * The theme must be picked here, before the Dialog is created, so mDialogStyle has to be set
     * before show. PROGRESS replaces the dimmed theme with EbeiCustomDialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EbeiCustomDimDialog);
        if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.PROGRESS) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EbeiCustomDialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        // Inflated without a parent. The root's size therefore comes from the dialog window, which
        // onStart sizes.
        View mContentView = inflater.inflate(R.layout.ebei_view_message_dialog, null);

        mTitleText = (TextView) mContentView.findViewById(R.id.tv_title);
        mMessageText = (TextView) mContentView.findViewById(R.id.tv_message);

        mOkView = (Button) mContentView.findViewById(R.id.btn_ok);
        // Each click listener runs the dialog's handler first and then the analytics tracking
        // call.
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonAlertDialogFragment.this.onOkClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mCancelView = (Button) mContentView.findViewById(R.id.btn_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonAlertDialogFragment.this.onCancelClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mMidView = (Button) mContentView.findViewById(R.id.btn_mid);
        mMidView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonAlertDialogFragment.this.onMidClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mProgressMessageText = (TextView) mContentView.findViewById(R.id.tv_message2);
        mViewButton = mContentView.findViewById(R.id.view_button);
        mViewProgress = mContentView.findViewById(R.id.view_progress);
        mViewParent = mContentView.findViewById(R.id.view_parent);
        mViewSelect = mContentView.findViewById(R.id.view_select);
        mViewSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonAlertDialogFragment.this.onSelectClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mSelectValue = (TextView) mContentView.findViewById(R.id.tv_select_value);
        mListView = (ListView) mContentView.findViewById(R.id.view_list);
        mCustomView = (LinearLayout) mContentView.findViewById(R.id.view_custom);
        // Pads the top and bottom by a sixth of the screen height each. For example, 1920 px gives
        // 320 px above and below. PROGRESS style later resets this to zero.
        int height = ViewUtil.getScreenSize((Activity) mContext).heightPixels;
        int screenHeight = height / 6;
        mContentView.setPadding(0, screenHeight, 0, screenHeight);

        // An empty title removes the title row entirely, so there is no blank gap.
        if (StringUtil.isStringNullOrEmpty(title)) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setText(title);
            mTitleText.setVisibility(View.VISIBLE);
        }

        mMessageText.setText(message);
        // Lets a long message scroll inside its TextView instead of growing the dialog.
        mMessageText.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (messageGravity > -1) {
            mMessageText.setGravity(messageGravity);
        }

        // Null or empty button texts keep the labels defined in the layout.
        if (!StringUtil.isStringNullOrEmpty(btnOkText)) {
            mOkView.setText(btnOkText);
        }
        if (!StringUtil.isStringNullOrEmpty(btnCancelText)) {
            mCancelView.setText(btnCancelText);
        }
        // The middle button appears only when midText has text.
        if (StringUtil.isStringNullOrEmpty(midText)) {
            mMidView.setVisibility(View.GONE);
        } else {
            mMidView.setText(midText);
            mMidView.setVisibility(View.VISIBLE);
        }

        // When the cancel button is hidden, OK takes the background rounded on both sides so it
        // fills the bar alone.
        if (isCancelButtonVisible) {
            mCancelView.setVisibility(View.VISIBLE);
            mOkView.setBackgroundResource(R.drawable.ebei_dialog_btn_bg_right_selector);
        } else {
            mCancelView.setVisibility(View.GONE);
            mOkView.setBackgroundResource(R.drawable.ebei_dialog_btn_bg_left_and_right_selector);
        }
        // The progress style shows the message beside the spinner, hides every other section and
        // the button bar, and shrinks the parent to wrap its content.
        if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.PROGRESS) {
            if (StringUtil.isStringNullOrEmpty(message)) {
                mProgressMessageText.setVisibility(View.GONE);
            } else {
                mProgressMessageText.setText(message);
                mProgressMessageText.setVisibility(View.VISIBLE);
            }
            mMessageText.setVisibility(View.GONE);
            isButtonVisible = false;
            mViewButton.setVisibility(View.GONE);
            mViewProgress.setVisibility(View.VISIBLE);
            mViewSelect.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mViewParent.getLayoutParams();
            mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mViewParent.setLayoutParams(mLayoutParams);

        } else if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.SELECT) {
            mMessageText.setVisibility(View.GONE);
            mViewButton.setVisibility(View.VISIBLE);
            mViewProgress.setVisibility(View.GONE);
            mViewSelect.setVisibility(View.VISIBLE);
            mCustomView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            if (StringUtil.isStringNullOrEmpty(selectValue)) {
            } else {
                mSelectValue.setText(selectValue);
            }

        } else if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.CUSTOM) {
            mMessageText.setVisibility(View.GONE);
            mViewButton.setVisibility(View.VISIBLE);
            mViewProgress.setVisibility(View.GONE);
            mViewSelect.setVisibility(View.GONE);
            mCustomView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if (customItemView != null) {
                mCustomView.removeAllViews();
                if (customItemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customItemView.getParent()).removeView(customItemView);
                }
                mCustomView.addView(customItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        } else if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.LIST) {
            mMessageText.setVisibility(View.GONE);
            mViewButton.setVisibility(View.VISIBLE);
            mViewProgress.setVisibility(View.GONE);
            mViewSelect.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSelectMap.clear();
            if (StringUtil.isStringNullOrEmpty(selectValue)) {
            } else {
                mSelectMap.put(selectValue, true);
            }
            mAdapter = new ListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mMessageText.setVisibility(View.VISIBLE);
            mViewButton.setVisibility(View.VISIBLE);
            mViewProgress.setVisibility(View.GONE);
            mViewSelect.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
        }
        // Runs after the style branches, so setButtonVisible(false) hides the button bar in every
        // style.
        if (isButtonVisible) {
            mViewButton.setVisibility(View.VISIBLE);
        } else {
            mViewButton.setVisibility(View.GONE);
        }
        // A progress dialog is always made cancelable and drops the screen-height padding set
        // above.
        if (mDialogStyle == com.talvifen.library.ui.dialog.DialogStyle.PROGRESS) {
            Dialog mDialog = getDialog();
            if (mDialog != null) {
                setCancelable(true);
            }
            mContentView.setPadding(0, 0, 0, 0);
        }

        return mContentView;
    }

    /**
     * The dismiss listener fires when the fragment is destroyed, not when the Dialog closes. It
     * receives null instead of a DialogInterface.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(null);
        }
    }

    void onMidClick(View view) {
        if (mMidClickListener != null) {
            mMidClickListener.onClick(view, this);
        } else {
            dismiss();
        }
    }

    void onOkClick(View view) {
        if (mOkClickListener != null) {
            mOkClickListener.onClick(view, this);
        } else {
            dismiss();
        }
    }

    void onSelectClick(View view) {
        if (mSelectClickListener != null) {
            mSelectClickListener.onClick(view, this);
        } else {
            dismiss();
        }
    }

    /**
     * Writes nothing to outState and skips super, so the field configuration is not put into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Non-progress dialogs span the screen width minus 40 dp. For example, 1080 px with dp2px
     * returning 120 gives 960 px. Progress dialogs keep the theme's width.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mDialogStyle != com.talvifen.library.ui.dialog.DialogStyle.PROGRESS) {
            Dialog mDialog = getDialog();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewUtil.getScreenSize((Activity) mContext).widthPixels - ViewUtil.dp2px(mContext, 40f);
            window.setAttributes(layoutParams);
        }

    }


    /**
     * Overrides the context that onCreateView would otherwise take from getActivity(). It must be
     * an Activity, because it is cast to one.
     */
    public void setActivityContext(Context mContext) {
        this.mContext = mContext;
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

    public void setCancelClickListener(OnBtnClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
    }

    public void setCustomView(View customItemView) {
        this.customItemView = customItemView;
    }

    public void setDismissClickListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    /**
     * Copies the entries. A null or empty list leaves the dialog with no rows.
     */
    public void setList(List<String> list) {
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
    }

    public void setListMode(ListMode mListMode) {
        this.mListMode = mListMode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public void setMidClickListener(OnBtnClickListener mMidClickListener) {
        this.mMidClickListener = mMidClickListener;
    }

    public void setOkClickListener(OnBtnClickListener okClickListener) {
        this.mOkClickListener = okClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectClickListener(OnBtnClickListener selectClickListener) {
        this.mSelectClickListener = selectClickListener;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public void setStyle(com.talvifen.library.ui.dialog.DialogStyle mDialogStyle) {
        this.mDialogStyle = mDialogStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Sends every show through the transaction overload below, so the state-loss-tolerant commit
     * is always used.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }


    /**
     * Stores the value for later view creation and also refreshes the visible select text when the
     * view already exists.
     */
    public void updateSelectValue(String value) {
        setSelectValue(value);
        if (mSelectValue != null) {
            mSelectValue.setText(StringUtil.getDefaultString(value));
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Commits with commitAllowingStateLoss, so showing after the host saved its state does not
     * fail. It returns the commit id, or -1 if any exception was thrown.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            transaction.add(this, tag);
            int id = transaction.commitAllowingStateLoss();
            transaction.show(this);
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the outer mList, mListMode, mSelectMap and mContext on every call. mContext must
     * already be set when the adapter is built, because optionMargin is computed then.
     */
    class ListAdapter extends BaseAdapter {

        /**
         * The extra top and bottom padding given to OPTION rows.
         */
        private int optionMargin = ViewUtil.dp2px(mContext, 5f);

        public ListAdapter() {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycles the row view when the ListView supplies one. Otherwise it inflates the
            // text-with-check layout.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.ebei_view_list_text_with_check, null);
            }
            TextView mNameText = (TextView) view.findViewById(R.id.tv_name);
            ImageView mImageView = (ImageView) view.findViewById(R.id.iv_image);
            String mName = getItem(position);
            mNameText.setText(mName);
            if (mListMode == ListMode.SINGLE) {
                mImageView.setVisibility(View.VISIBLE);
                // A missing key means unchecked, so rows default to no check image.
                boolean mSelected = mSelectMap.get(mName) == null ? false : mSelectMap.get(mName).booleanValue();
                if (mSelected) {
                    mImageView.setImageResource(R.drawable.ebei_btn_list_selected);
                } else {
                    mImageView.setImageResource(R.color.ebei_transparent);
                }
            } else {
                mImageView.setVisibility(View.GONE);
            }
            if (mListMode == ListMode.OPTION) {
                mNameText.setTextColor(getResources().getColor(R.color.ebei_blue));
                mNameText.setGravity(Gravity.CENTER_HORIZONTAL);
                mNameText.setPadding(mNameText.getPaddingLeft(), optionMargin, mNameText.getPaddingRight(), optionMargin);
            }
            // Stores the position so the click handler can find the row's item.
            view.setTag(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // In SINGLE mode a tap clears the previous choice, marks this item and redraws
                    // all rows so only one check shows. After that, the tap is always forwarded to
                    // onItemClickListener with the ListView, the position and id 0.
                    if (mListMode == ListMode.SINGLE) {
                        mSelectMap.clear();
                        int position = Integer.valueOf(v.getTag().toString());
                        mSelectMap.put(getItem(position), true);
                        notifyDataSetChanged();
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(mListView, v, position, 0);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }
}
