/*
 * Tests CommonTitleBar when it is built from XML attributes, and also its popup menu and its
 * right-hand items built from TitleItem objects. bar() turns attribute pairs into an AttributeSet,
 * constructs the bar and makes it the activity's content, so every test works on an attached bar.
 * The assertions read package fields such as tvTitle, btnBack, btnLeft and mRightView. They show
 * how the text, image and visibility attributes choose between the text back button and the image
 * left button. rightText() encodes how a TEXT item is nested on the right: wrapper, then inner
 * layout, then TextView.
 */
package com.talvifen.library.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kingold.community.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonTitleBarTest {

    /**
     * Host activity for the bar; it is recreated before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // The activity is fully set up so it can take the bar as content and later be finished by
        // the back button.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A bar inflated with attributes given as (attr id, value) pairs. */
    private CommonTitleBar bar(Object... attrs) {
        Robolectric.AttributeSetBuilder set = Robolectric.buildAttributeSet();
        // Arguments are (attr id, value) pairs; an odd count or a wrong type fails on the index or
        // the casts.
        for (int i = 0; i < attrs.length; i += 2) {
            set.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        }
        CommonTitleBar bar = new CommonTitleBar(activity, set.build());
        // Attaches the bar to the activity window before any test interacts with it.
        activity.setContentView(bar);
        return bar;
    }

    /** The text of the right-hand TEXT item at child index i (wrapper > layout > TextView). */
    private static TextView rightText(CommonTitleBar bar, int i) {
        // Child i of mRightView is the item wrapper, and its child 0 is the inner layout. The
        // TextView is read as that layout's last child, so anything placed before the text does
        // not shift the index.
        ViewGroup layout = (ViewGroup) ((ViewGroup) bar.mRightView.getChildAt(i)).getChildAt(0);
        return (TextView) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void textAttributes_titleLeft_backText_rightText() {
        // titlePosition "left" gives LEFT | CENTER_VERTICAL gravity, and leftText goes onto
        // btnBack while btnLeft is hidden. rightText creates an item only because rightVisible is
        // true.
        CommonTitleBar bar = bar(R.attr.titleText, "Home", R.attr.titlePosition, "left",
                R.attr.leftText, "Back", R.attr.rightVisible, "true", R.attr.rightText, "Save");

        assertEquals("Home", bar.getTitleView().getText().toString());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, bar.tvTitle.getGravity());
        assertEquals("Back", bar.btnBack.getText().toString());
        assertEquals(View.GONE, bar.btnLeft.getVisibility());
        assertEquals(1, bar.getRightView().getChildCount());
        assertEquals("Save", rightText(bar, 0).getText().toString());

        // Tapping the back button finishes the hosting activity.
        bar.btnBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageAttributes_centredTitle_leftAndRightImage() {
        // With no titlePosition the title is centred. leftImg shows btnLeft with a drawable, and
        // rightImg creates an IMAGE item whose wrapper holds an ImageView as its first child.
        CommonTitleBar bar = bar(R.attr.titleText, "Mine", R.attr.leftImg, "@drawable/ebei_btn_back_white",
                R.attr.rightVisible, "true", R.attr.rightImg, "@drawable/ebei_btn_arrow_right");

        assertEquals(Gravity.CENTER, bar.tvTitle.getGravity());
        assertEquals(View.VISIBLE, bar.btnLeft.getVisibility());
        assertNotNull(bar.btnLeft.getDrawable());
        ViewGroup wrapper = (ViewGroup) bar.getRightView().getChildAt(0);
        assertNotNull(((ImageView) wrapper.getChildAt(0)).getDrawable());
    }

    @Test
    public void visibilityAttributes() {
        // rightText without rightVisible "true" creates no right-hand item.
        CommonTitleBar hidden = bar(R.attr.leftVisible, "false", R.attr.rightText, "Save");
        // hidden back button keeps its space; the right side is off by default
        assertEquals(View.INVISIBLE, hidden.btnBack.getVisibility());
        assertEquals(View.GONE, hidden.btnLeft.getVisibility());
        assertEquals(0, hidden.getRightView().getChildCount());

        CommonTitleBar plain = bar(R.attr.titleText, "Register"); // no left text or image: the back arrow alone
        assertEquals(View.VISIBLE, plain.btnBack.getVisibility());
        // Index 0 of the compound drawables is the left one, which holds the arrow.
        assertNotNull(plain.btnBack.getCompoundDrawables()[0]);

        // leftImgOnly overrides leftText: the text button is gone and the image button is shown.
        CommonTitleBar imgOnly = bar(R.attr.leftText, "Back", R.attr.leftImgOnly, "true");
        assertEquals(View.GONE, imgOnly.btnBack.getVisibility());
        assertEquals(View.VISIBLE, imgOnly.btnLeft.getVisibility());

        // leftTextOnly is the mirror case: the text button stays and the image button is hidden
        // even though leftImg is set.
        CommonTitleBar textOnly = bar(R.attr.leftImg, "@drawable/ebei_btn_back",
                R.attr.leftTextOnly, "true");
        assertEquals(View.VISIBLE, textOnly.btnBack.getVisibility());
        assertEquals(View.GONE, textOnly.btnLeft.getVisibility());
    }

    @Test
    public void popupList_showsItems_tapCallsListener() {
        CommonTitleBar bar = bar(R.attr.titleText, "Home");
        TitleItem scan = new TitleItem();
        scan.setName("Scan");
        // Only scan gets an icon resource, so row1 checks what happens to an item without one.
        scan.setResId(R.drawable.ebei_btn_list_selected);
        TitleItem share = new TitleItem();
        share.setName("Share");
        final int[] tapped = {-1};
        // onPopClicked shows the popup at once, and the listener receives the tapped list
        // position.
        bar.onPopClicked(Arrays.asList(scan, share), (parent, view, position, id) -> tapped[0] = position);

        // Robolectric records the most recently shown popup on the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the popup is open the activity window is dimmed to alpha 0.5. A delta of 0 makes
        // this an exact comparison.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        ListView list = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for each position.
        View row0 = list.getAdapter().getView(0, null, list);
        View row1 = list.getAdapter().getView(1, null, list);
        assertEquals("Scan", ((TextView) row0.findViewById(R.id.pop_item_tv)).getText().toString());
        assertEquals("Share", ((TextView) row1.findViewById(R.id.pop_item_tv)).getText().toString());
        assertEquals(View.GONE, row1.findViewById(R.id.pop_item_img).getVisibility()); // no icon

        list.performItemClick(row1, 1, 1);
        // Runs the work queued on the main looper, so the popup has closed and the alpha is
        // restored before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tapped[0]);
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void titleItems_builtRightToLeft_withBadgeAndListener() {
        // The bar has no attributes, so its right side is filled only by initRightView.
        CommonTitleBar bar = bar();
        final boolean[] clicked = {false};
        TitleItem text = new TitleItem();
        text.setTitleType(TitleItem.TitleType.TEXT);
        text.setName("Msg");
        // A count of 120 is above 99, so the badge reads "99+" (see the assertion below).
        text.setCount("120");
        text.setClickListener(v -> clicked[0] = true);
        TitleItem image = new TitleItem();
        image.setTitleType(TitleItem.TitleType.IMAGE);
        image.setResId(R.drawable.ebei_btn_arrow_right);
        image.setCount("0");
        // The items are laid out in reverse, so the image, which is last in the list, becomes
        // child 0.
        bar.initRightView(Arrays.asList(text, image));

        // the last item is the leftmost child
        LinearLayout right = bar.getRightView();
        assertEquals(2, right.getChildCount());
        assertEquals(1, ((ViewGroup) right.getChildAt(0)).getChildCount()); // a count of 0 shows no badge
        ViewGroup textWrapper = (ViewGroup) right.getChildAt(1);
        assertEquals("Msg", rightText(bar, 1).getText().toString());
        // The badge TextView is the wrapper's second child, after the item's layout.
        assertEquals("99+", ((TextView) textWrapper.getChildAt(1)).getText().toString());
        // The click listener is attached to the wrapper, not to the inner TextView.
        textWrapper.performClick();
        assertTrue(clicked[0]);
    }
}
