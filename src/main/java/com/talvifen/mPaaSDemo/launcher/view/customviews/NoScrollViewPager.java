/*
 * ViewPager whose swipe interception a listener can switch off. While the listener reports no
 * scroll, onInterceptTouchEvent never takes touches, so they go to child views. Otherwise it takes
 * the gesture once a move strays more than 20 px horizontally from the last recorded x.
 */
package com.talvifen.mPaaSDemo.launcher.view.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager，设计成禁止滚动的，监听有滚动的情况进行处理
 *
 */
public class NoScrollViewPager extends ViewPager {

    private NoScrollListener mNoScrollListener;
    private float lastX;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    /**
     * 接口，监听ViewPager是否可以滑动
     */
    public interface NoScrollListener {
        boolean isNoScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener is asked on every event, so the lock can change in the middle of a gesture.
        if (mNoScrollListener != null && mNoScrollListener.isNoScroll()) {
            return false;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Down at 100, then a move to 115 stays under 20, so lastX becomes 115. A move
                    // to 140 is 25 past that, so the pager intercepts.
                    if (ev.getX() - lastX > 20) {
                        return true;
                    } else if (ev.getX() - lastX < -20) {
                        return true;
                    } else {
                        lastX = ev.getX();
                    }
                    break;
            }
            // The base method is still called so the pager keeps its own gesture state. Its result
            // is ignored, and IllegalArgumentException from it is only logged.
            try {
                super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    public void setOnNoScrollListener(NoScrollListener noScrollListener) {
        mNoScrollListener = noScrollListener;
    }

    /*
     * 通过AttributeSet引入xml布局使用
     */
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
