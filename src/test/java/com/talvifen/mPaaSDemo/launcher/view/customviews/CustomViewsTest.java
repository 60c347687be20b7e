/*
 * Tests four custom views under Robolectric, each built from an attribute set as the inflater
 * would build it and put on a fresh activity's screen. `show` sets the content and idles the main
 * looper, so layout has run and sizes are real before a test measures or touches anything. `touch`
 * sends single synthetic events straight through `dispatchTouchEvent`, and `swipeLeft` chains them
 * into a fast horizontal gesture. The tests cover the search view's text listener and cancel
 * button, a letter index that scrolls a list and shows a hint through `IndexControl`, a pager
 * whose swipes a listener can veto, and a grid that lays out every row inside a scroller.
 */
package com.talvifen.mPaaSDemo.launcher.view.customviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.library.util.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom views, each built from a layout's attributes (as the inflater does) and shown on a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Rebuilt by `setUp` for each test, so no view state carries over; `attrs` is an empty
     * attribute set.
     */
    private Activity activity;
    private AttributeSet attrs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        attrs = Robolectric.buildAttributeSet().build();
    }

    /**
     * Idling runs the pending layout pass and any posted work, so `getWidth` and `getHeight` are
     * set once this returns.
     */
    private void show(View content) {
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns `n` labels numbered 0 to n-1; the list and grid adapters take them as their rows.
     */
    private static List<String> items(int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add("住户 " + i);
        return list;
    }

    /**
     * Down time is 0 and meta state 0; only the event time varies, so the tests can space moves 10
     * ms apart. The event is recycled once dispatched, since the test keeps no reference to it.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void searchViewReportsEachTextChangeAndCancelClosesTheScreen() {
        SearchView search = new SearchView(activity, attrs);
        show(search);
        List<String> keywords = new ArrayList<>();
        search.setSearchListener(keywords::add);

        // The listener gets the whole field text after each change, not the appended piece, so the
        // second append reports the joined word. Setting empty text reports an empty string.
        search.getSearchEdit().append("幸福");
        search.getSearchEdit().append("里");
        search.setText("");
        assertEquals(Arrays.asList("幸福", "幸福里", ""), keywords);

        search.setCancelViewIsVisible(true);
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel button is looked up by its label, so this only finds it if that text matches
        // the view's label.
        search.findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchedLetterScrollsTheListPastItsHeadersAndShowsTheHint() {
        FrameLayout screen = new FrameLayout(activity);
        ListView list = new ListView(activity);
        // The header takes list position 0, so every adapter position is shifted by one: the
        // letter mapped to item 20 must leave position 21 first visible.
        list.addHeaderView(new TextView(activity));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(40)));
        LetterIndexView index = new LetterIndexView(activity, attrs);
        TextView hint = new TextView(activity);
        screen.addView(list);
        // The index is given the full screen height, which the row arithmetic below divides into
        // 26 rows.
        screen.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.addView(hint);
        show(screen);
        // The bitmap matches the laid-out size, so this must follow `show`; before layout the
        // width and height are 0.
        index.draw(new Canvas(Bitmap.createBitmap(index.getWidth(), index.getHeight(), Bitmap.Config.ARGB_8888))); // rows are set on the first draw
        // Insertion order is kept, and only two letters have list positions; the others have none
        // in this map.
        Map<String, Integer> letters = new LinkedHashMap<>();
        letters.put("A", 0);
        letters.put("C", 20);
        // The control is not kept; the test only drives the views it was given.
        new IndexControl(list, index, hint, letters);

        // the middle of the third of 26 rows, "C": letter i is drawn above its baseline at top + i rows,
        // so its row runs from a margin below baseline i - 1 to a margin below baseline i
        Paint paint = new Paint();
        paint.setTextSize(ViewUtil.dp2px(activity, 10));
        int margin = ViewUtil.dp2px(activity, 3);
        float row = ViewUtil.getTextHeight(paint) + margin;
        // The 26 rows span 26 * row minus one trailing margin, centred in the view: top = (height
        // - (26 * row - margin)) / 2, which is the formula rearranged.
        float top = (index.getHeight() + margin - row * 26) / 2;
        long now = SystemClock.uptimeMillis();
        // A tap at y = 0 that ends with an up event must leave the hint hidden, so a finished
        // touch never leaves it on screen.
        touch(index, MotionEvent.ACTION_DOWN, 5, 0, now);
        touch(index, MotionEvent.ACTION_UP, 5, 0, now);
        assertEquals(View.GONE, hint.getVisibility());
        // The letter with index 2 has its row between top + row + margin and top + 2 * row +
        // margin, so this y, top + 1.5 * row + margin, is halfway between them.
        touch(index, MotionEvent.ACTION_DOWN, 5, top + 1.5f * row + margin, now);
        // Idling runs the list's scroll, which is posted, before the position is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(21, list.getFirstVisiblePosition());
    }

    /**
     * Starts 10 px from the right edge and moves width/6 per 10 ms five times, ending at width/6 -
     * 10, then lifts at x = 10 after 60 ms. That covers nearly the whole width quickly, enough for
     * the pager to turn one page.
     */
    private void swipeLeft(View pager, float width) {
        long t = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, width - 10, 100, t);
        for (int i = 1; i <= 5; i++) touch(pager, MotionEvent.ACTION_MOVE, width - 10 - i * width / 6, 100, t + i * 10);
        touch(pager, MotionEvent.ACTION_UP, 10, 100, t + 60);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerRefusesSwipesWhileTheListenerAsks() {
        NoScrollViewPager pager = new NoScrollViewPager(activity, attrs);
        // One-element arrays let the lambdas change these counts and flags after capture.
        int[] pageClicks = {0};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, as returned by `instantiateItem`.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                page.setOnClickListener(v -> pageClicks[0]++); // a page that takes touches, as a list or a web page does
                container.addView(page);
                return page;
            }
        });
        show(pager);
        boolean[] noScroll = {true};
        // The listener reads `noScroll[0]` on each call, so the test can flip the answer between
        // gestures without setting a new listener.
        pager.setOnNoScrollListener(() -> noScroll[0]);

        swipeLeft(pager, pager.getWidth());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pageClicks[0]); // the page had the whole gesture

        // Same gesture again: now the pager should take it and turn to page 1.
        noScroll[0] = false;
        swipeLeft(pager, pager.getWidth());
        assertEquals(1, pager.getCurrentItem());
        // Once the pager intercepts the gesture the page never completes a click, so the count
        // stays at the 1 from the first swipe.
        assertEquals(1, pageClicks[0]);
    }

    @Test
    public void innerGridShowsEveryRowInsideAScroller() {
        ScrollView scroller = new ScrollView(activity);
        // Three columns set through the attributes, as a layout file would; with 60 items that
        // makes 20 rows.
        InnerGridView grid = new InnerGridView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "3").build());
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(60)));
        scroller.addView(grid);
        show(scroller);

        // A child for every item means every row was measured and laid out, not only those that
        // fit on screen.
        assertEquals(60, grid.getChildCount());
        assertTrue(grid.getHeight() > scroller.getHeight());
        // The last item's bottom meets the content bottom, so the grid's height is exactly its
        // rows plus padding.
        assertEquals(grid.getChildAt(59).getBottom(), grid.getHeight() - grid.getPaddingBottom());
        // Nothing is left to scroll inside the grid; the scroller does all the scrolling.
        assertFalse(grid.canScrollVertically(1));
    }
}
