/*
 * Drives CommonItemView and CommonListView inside a real Robolectric Activity and checks which
 * child views each setup shows. Views are built in two ways: from attribute pairs through item(),
 * or from CommonItem objects through row(). The tests then read the views' package-visible fields
 * directly. The lines() helper folds header, divider and footer visibility into a three-letter
 * code, so each grouping case is checked as a short string. setUp runs before every test, so each
 * view gets a freshly created Activity as its context.
 */
package com.talvifen.library.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.kingold.community.R;
import com.talvifen.library.domain.CommonItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonItemViewTest {

    /**
     * Context for every view in the current test; setUp replaces it before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views built on it have a
        // live, themed context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes alternating attribute id and string value, e.g. item(R.attr.item_title, "Room") adds
     * one attribute. An odd count fails on attrs[i + 1], and a wrong type fails on the casts.
     */
    private CommonItemView item(Object... attrs) {
        Robolectric.AttributeSetBuilder set = Robolectric.buildAttributeSet();
        for (int i = 0; i < attrs.length; i += 2) {
            set.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        }
        // The two-argument constructor is the inflation path, so the attribute defaults apply
        // here, unlike the context-only constructor used in the later tests.
        return new CommonItemView(activity, set.build());
    }

    @Test
    public void fromAttributes_titleStyleAndLines() {
        // In select style the arrow shows, the edit box is gone, and the text field carries a
        // fixed hint.
        CommonItemView select = item(R.attr.item_title, "Room", R.attr.item_style, "select");
        assertEquals("Room", select.getTitle());
        assertEquals(View.VISIBLE, select.mArrowView.getVisibility());
        assertEquals(View.GONE, select.mValueEdit.getVisibility());
        assertEquals("请选择", select.mValueText.getHint().toString());
        // from XML header and footer default to shown, and a shown footer hides the divider
        assertEquals(View.VISIBLE, select.mHeaderView.getVisibility());
        assertEquals(View.VISIBLE, select.mFooterView.getVisibility());
        assertEquals(View.GONE, select.mDividerView.getVisibility());

        // With header and footer switched off, the divider is shown in their place as the row
        // separator.
        CommonItemView edit = item(R.attr.item_title, "Name", R.attr.item_style, "edit",
                R.attr.item_headerVisible, "false", R.attr.item_footerVisible, "false");
        assertEquals(View.VISIBLE, edit.mValueEdit.getVisibility());
        assertEquals(View.GONE, edit.mValueText.getVisibility());
        assertEquals(View.GONE, edit.mHeaderView.getVisibility());
        assertEquals(View.GONE, edit.mFooterView.getVisibility());
        assertEquals(View.VISIBLE, edit.mDividerView.getVisibility());
        // In edit style getValue reads the edit box, so it follows typed text.
        edit.mValueEdit.setText("Ann");
        assertEquals("Ann", edit.getValue());

        // With divider and footer both off, the number-style row has no bottom line at all.
        CommonItemView number = item(R.attr.item_style, "number",
                R.attr.item_dividerVisible, "false", R.attr.item_footerVisible, "false");
        assertEquals(View.VISIBLE, number.mNumberView.getVisibility());
        assertEquals(View.GONE, number.mDividerView.getVisibility());
    }

    @Test
    public void detailItem_editWritesBack_boolSwitchToggles() {
        CommonItemView view = new CommonItemView(activity);
        CommonItem item = new CommonItem("Phone", "123");
        item.setItemStyle(CommonItemView.ItemStyle.EDIT);
        item.setHint("hint");
        // Binding copies the title, value, style and hint from the item and links the edit box
        // back to it.
        view.setDetailItem(item);
        assertEquals("Phone", view.getTitle());
        assertEquals("123", view.getValue());
        // Typing into the edit box writes through to the bound CommonItem, not only to the view.
        view.getValueEditText().setText("456");
        assertEquals("456", item.getValue());

        CommonItem select = new CommonItem("City", "Paris");
        select.setArrowViewVisible(true);
        final boolean[] clicked = {false};
        select.setViewClickListener(v -> clicked[0] = true);
        // Rebinding the same view replaces its title, value, style and click listener with those
        // of the new item.
        view.setDetailItem(select);
        assertEquals("Paris", view.getValue());
        assertEquals(View.GONE, view.mValueEdit.getVisibility());
        assertEquals(View.VISIBLE, view.mArrowView.getVisibility());
        // A click on the whole row reaches the listener set on the bound item.
        view.performClick();
        assertTrue(clicked[0]);

        // Changing to BOOL after binding turns mImageView into a toggle that reports each new
        // state.
        view.setItemStyle(CommonItemView.ItemStyle.BOOL);
        final List<Boolean> states = new ArrayList<>();
        view.setOnSelectListener(states::add);
        // Starting unchecked, two taps report true and then false, in that order.
        view.mImageView.performClick();
        view.mImageView.performClick();
        assertEquals(Arrays.asList(true, false), states);
    }

    /**
     * The group id is set on both the item and the view, and CommonListView compares it between
     * neighbouring rows.
     */
    private CommonItemView row(String title, String group) {
        CommonItem item = new CommonItem(title, "v");
        item.setGroupId(group);
        CommonItemView view = new CommonItemView(activity);
        view.setDetailItem(item);
        view.setGroupId(item.getGroupId());
        return view;
    }

    /**
     * H is header, D is divider and F is footer; "-" stands for any visibility other than VISIBLE.
     * For example, "HD-" means header and divider are shown and the footer is not.
     */
    private static String lines(CommonItemView v) {
        return (v.mHeaderView.getVisibility() == View.VISIBLE ? "H" : "-")
                + (v.mDividerView.getVisibility() == View.VISIBLE ? "D" : "-")
                + (v.mFooterView.getVisibility() == View.VISIBLE ? "F" : "-");
    }

    @Test
    public void listView_linesFollowGroups() {
        CommonListView list = new CommonListView(activity);
        List<CommonItemView> rows = Arrays.asList(row("a1", "a"), row("a2", "a"), row("b1", "b"));
        list.setData(rows);

        assertEquals(3, list.getChildCount());
        // a1 opens group a, so it shows a header and a divider towards a2. a2 closes the group, so
        // it shows a footer. b1 is alone in group b, so it shows both header and footer.
        assertEquals("HD-", lines(rows.get(0)));
        assertEquals("--F", lines(rows.get(1)));
        assertEquals("H-F", lines(rows.get(2)));

        // The new setting takes effect only after updateView re-applies the lines.
        list.setIsShowStartAndEndDivider(false);
        list.updateView();
        // Without start and end lines, a1 loses its header and b1 loses its footer. b1 keeps its
        // header because it still opens group b.
        assertEquals("-D-", lines(rows.get(0)));
        assertEquals("H--", lines(rows.get(2)));

        // a hidden row no longer counts: a1 now ends its group
        rows.get(1).setVisibility(View.GONE);
        list.updateView();
        // a2 is GONE, so a1 is now the last visible row of group a: it shows a footer instead of a
        // divider, and no header because start lines are off.
        assertEquals("--F", lines(rows.get(0)));
    }
}
