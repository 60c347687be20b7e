// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the root layout of a title bar, painting its colour drawable under its children.
package com.alipay.mobile.nebula.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class H5TitleBarFrameLayout extends FrameLayout {
    private final ColorDrawable contentBgView = new ColorDrawable();

    public H5TitleBarFrameLayout(Context context) {
        this(context, null);
    }

    public H5TitleBarFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5TitleBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentBgView.setCallback(this);
    }

    /** The title bar's background; setColor on it repaints the bar. */
    public ColorDrawable getContentBgView() {
        return contentBgView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        contentBgView.setBounds(0, 0, getWidth(), getHeight());
        contentBgView.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == contentBgView || super.verifyDrawable(who);
    }
}
