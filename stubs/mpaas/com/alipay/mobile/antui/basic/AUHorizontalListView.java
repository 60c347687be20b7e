// Stand-in for the mPaaS AntUI widget library (not served by any registry): a horizontal list of views.
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** Lays the adapter's views out left to right; a drag scrolls them, a tap clicks the item under it. */
public class AUHorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scroll;
    private final List<View> recycled = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };
    private final GestureDetector gestures;

    public AUHorizontalListView(Context context) {
        this(context, null);
    }

    public AUHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AUHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scroll += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scroll = 0;
        recycled.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item to the left edge. */
    @Override
    public void setSelection(int position) {
        int x = 0;
        for (int i = 0; i < position && i < getChildCount(); i++) {
            x += getChildAt(i).getWidth();
        }
        scroll = x;
        requestLayout();
    }

    /**
     * Every touch goes to the gesture detector and none reaches a child view, so items get no
     * pressed state and their own click listeners never fire; a ViewGroup's usual dispatch passes
     * a touch to the child under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isEnabled() && gestures.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        int height = bottom - top;
        int total = 0;
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < recycled.size() ? recycled.get(i) : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
            total += child.getMeasuredWidth();
            views.add(child);
        }
        scroll = Math.max(0, Math.min(scroll, total - (right - left)));
        int x = -scroll;
        for (View child : views) {
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        recycled.clear();
        recycled.addAll(views);
    }
}
