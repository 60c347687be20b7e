/*
 * Holds the data for one item row: group, title, value, hint, arrow visibility, two click
 * listeners, an item style from CommonItemView, text highlight and an icon id. equals and hashCode
 * use only groupId and title. Two items with the same group and title are therefore equal whatever
 * their value, hint, listeners or style.
 */
package com.talvifen.library.domain;

import android.view.View;

import com.talvifen.library.ui.CommonItemView;

public class CommonItem {
    /**
     * 汇组id
     */
    private String groupId;
    private String title;
    private String value;
    /**
     * 提示
     */
    private String hint;
    /**
     * 箭头图标控件是否可见
     */
    private boolean isArrowViewVisible;
    private View.OnClickListener viewClickListener;
    private View.OnClickListener imageClickListener;
    private CommonItemView.ItemStyle itemStyle;
    /**
     * 是否文本高亮
     */
    private boolean isTextHighlight;
    /**
     * 图标
     */
    private int drawableId = -1;


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof CommonItem) {
            // If either side has a groupId, both must have equal non-null groupIds or the result
            // is false; "g" against null fails at equals, and null against "g" fails because
            // groupId is null.
            if (groupId != null || ((CommonItem) o).groupId != null) {
                if (groupId == null || !groupId.equals(((CommonItem) o).groupId)) {
                    return result;
                }
            }
            String otherTitle = ((CommonItem) o).title;
            // The titles then decide, and two null titles count as equal; both groupIds null with
            // both titles "A" gives true.
            result = title == null ? otherTitle == null : title.equals(otherTitle);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal items hash alike; with
        // groupId null and title "A", h = 31 * 0 + 65 = 65.
        int h = groupId == null ? 0 : groupId.hashCode();
        h = 31 * h + (title == null ? 0 : title.hashCode());
        return h;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHint() {
        return hint;
    }

    public View.OnClickListener getImageClickListener() {
        return imageClickListener;
    }

    public CommonItemView.ItemStyle getItemStyle() {
        return itemStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public View.OnClickListener getViewClickListener() {
        return viewClickListener;
    }

    public boolean isArrowViewVisible() {
        return isArrowViewVisible;
    }

    public boolean isTextHighlight() {
        return isTextHighlight;
    }

    public void setArrowViewVisible(boolean arrowViewVisible) {
        isArrowViewVisible = arrowViewVisible;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setImageClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setItemStyle(CommonItemView.ItemStyle itemStyle) {
        this.itemStyle = itemStyle;
    }

    public void setTextHighlight(boolean textHighlight) {
        isTextHighlight = textHighlight;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setViewClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public CommonItem() {
    }

    public CommonItem(String title) {
        this.title = title;
    }

    public CommonItem(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
