/*
 * Holds the data for one title item: a click listener, a count text, a custom view, a drawable or
 * a drawable resource id, a name, and a TitleType choosing text, image or custom content. The
 * methods only store and return these values, with no checks, so any combination may be set; unset
 * fields stay null, and resId stays 0.
 */
package com.talvifen.library.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 标题项
 */
public class TitleItem {

    private View.OnClickListener clickListener;// View点击事件
    private String count;// 数量
    private View customView;// 自定义View
    private Drawable drawable;
    private String name;
    private int resId;// drawable 资源 id
    private TitleType titleType;// 标题枚举
    /**
     * The type is stored beside every content field, so fields that do not match the chosen type
     * are kept exactly as given.
     */
    public enum TitleType {
        TEXT,
        IMAGE,
        CUSTOM
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getCount() {
        return count;
    }

    public View getCustomView() {
        return customView;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public TitleType getTitleType() {
        return titleType;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTitleType(TitleType titleType) {
        this.titleType = titleType;
    }

}
