/*
 * Vertical container that draws separators for grouped CommonItemView rows: adjacent rows with
 * equal group ids are joined by dividers, and each group gets a header line above and a footer
 * line below. setData adds the rows and styles them. updateView restyles only the visible
 * CommonItemView children and runs again whenever layout reports a change.
 * isShowStartAndEndDivider controls the lines at the very top and bottom of the list.
 */
package com.talvifen.library.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talvifen.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonListView extends LinearLayout {

    /**
     * Read only inside initData, so a change takes effect on the next setData, updateView or
     * changed layout pass.
     */
    private boolean isShowStartAndEndDivider = true;

    public CommonListView(Context context) {
        super(context);
        initView(context);
    }

    public CommonListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    // 初始化数据
    private void initData(List<CommonItemView> list, boolean add) {
        // Example with group ids A, A, B. Row 0 gets a header with no top margin and a divider.
        // Row 1 hides its header and shows a footer instead of a divider. Row 2 opens B with a
        // header carrying mItemMargin and, as the last row, gets a footer.
        int size = list.size();
        String lastGId = "";
        for (int i = 0; i < size; i++) {
            CommonItemView view = list.get(i);
            String gId = StringUtil.getDefaultString(view.getGroupId());
            if (i == 0) {
                if (isShowStartAndEndDivider) {
                    view.setIsHeaderViewVisible(true ,true);
                } else {
                    view.setIsHeaderViewVisible(false ,true);
                }
            } else {
                if (!lastGId.equals(gId)) {
                    view.setIsHeaderViewVisible(true, false);
                } else {
                    view.setIsHeaderViewVisible(false, true);
                }
            }

            boolean isVisible = false;
            if (i + 1 < size && gId.equals(StringUtil.getDefaultString(list.get(i + 1).getGroupId()))) {
                isVisible = true;
            }

            view.setIsDividerViewVisible(isVisible);

            if (!isVisible) {
                view.setIsFooterViewVisible(true, false);
                // With the flag off, the last row's footer is hidden again, leaving no line at the
                // bottom.
                if (i == size - 1 && !isShowStartAndEndDivider) {
                    view.setIsFooterViewVisible(false, false);
                }
            }

            // updateView passes false because its rows are already children.
            if (add) {
                addView(view);
            }

            lastGId = gId;
        }
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        // No children exist during construction, so this call finds nothing to restyle.
        updateView();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Restyles only when the bounds changed, so rows shown or hidden since the last pass get
        // the right lines.
        if (changed) {
            updateView();
        }
    }

    // 设置数据
    public void setData(List<CommonItemView> list) {
        initData(list, true);
    }

    public void setIsShowStartAndEndDivider(boolean isShow) {
        this.isShowStartAndEndDivider = isShow;
    }

    // 视图控件如果做了变动，可以在做完操作最后调用一下该方法，更新视图显示
    public void updateView() {
        List<CommonItemView> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Hidden rows are skipped, so group edges and list ends are worked out from the rows
            // actually shown.
            if (childAt.getVisibility() == View.VISIBLE && childAt instanceof CommonItemView) {
                list.add((CommonItemView) childAt);
            }
        }

        if (list.size() > 0) {
            initData(list, false);
        }
    }

}
