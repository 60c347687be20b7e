/*
 * Checks two input widgets: NumberVariateView with its plus and minus buttons, lower border and
 * typed-input filter, and EditTextWithClear with its trailing clear icon. Listener calls are
 * recorded as strings in one list, so their order and the at-border minus case are checked in a
 * single comparison. The clear test measures and lays the field out at a fixed 600 by 120 px, so
 * the tap coordinates match the icon bounds.
 */
package com.talvifen.library.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberAndClearInputTest {

    /**
     * Recreated before each test; it is the context for both widgets.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void numberView_addAndMinusStayWithinBorder() {
        NumberVariateView view = new NumberVariateView(activity, Robolectric.buildAttributeSet().build());
        final List<String> events = new ArrayList<>();
        view.setOnNumberVariateListener(new NumberVariateView.OnNumberVariateListener() {
            @Override public void onAdd() { events.add("add"); }
            @Override public void onMinus(boolean isMin) { events.add("minus" + (isMin ? "@min" : "")); }
            @Override public void onVariate(float number) { events.add("=" + number); }
        });

        // setNumber shows two decimals and does not call the listener.
        view.setNumber(1);
        assertEquals("1.00", view.mNumberEdit.getText().toString());
        assertEquals(0, events.size()); // setNumber is not echoed

        view.btnAdd.performClick();
        assertEquals(2f, view.getNumber(), 0f);
        // After a button press the text has no decimals: "2", not "2.00".
        assertEquals("2", view.mNumberEdit.getText().toString());
        view.btnMinus.performClick();
        view.btnMinus.performClick(); // 1 is the lower border: the value stays
        assertEquals("1", view.mNumberEdit.getText().toString());
        // Trace: add gives "=2.0" then "add". The first minus gives "=1.0" then "minus". The
        // second minus hits border 1, so it only gives "minus@min" and no "=" entry, because the
        // value does not change.
        assertEquals("[=2.0, add, =1.0, minus, minus@min]", events.toString());

        // Lowering the border to 0 lets one minus take the value from 1 to 0.
        view.setBorder(0);
        view.btnMinus.performClick();
        assertEquals(0f, view.getNumber(), 0f);

        // typed input keeps two decimals and drops a leading zero
        view.mNumberEdit.setText("1.234");
        assertEquals("1.23", view.mNumberEdit.getText().toString());
        view.mNumberEdit.setText("05");
        assertEquals("0", view.mNumberEdit.getText().toString());
    }

    /**
     * Sends a down and then an up event 50 ms apart at the same point, straight to onTouchEvent
     * without going through dispatch.
     */
    private static void tap(EditTextWithClear edit, float x, float y) {
        long t = SystemClock.uptimeMillis();
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void editTextWithClear_clearIconEmptiesField() {
        EditTextWithClear edit = new EditTextWithClear(activity);
        activity.setContentView(edit);
        // Index 2 is the right-hand drawable; it is absent while the field is empty.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("13800000000");
        assertNotNull(edit.getCompoundDrawables()[2]);
        // Measure and layout give the field a real width and icon bounds for the tap position.
        edit.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(120, android.view.View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 600, 120);

        tap(edit, 100, 60); // on the text: nothing is cleared
        assertEquals("13800000000", edit.getText().toString());

        // Horizontal centre of the icon: right edge, minus the right padding, minus half the icon
        // width.
        int iconCentre = edit.getWidth() - edit.getPaddingRight()
                - edit.getCompoundDrawables()[2].getBounds().width() / 2;
        tap(edit, iconCentre, 60);
        assertEquals("", edit.getText().toString());
        // Clearing the text also removes the icon again.
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
