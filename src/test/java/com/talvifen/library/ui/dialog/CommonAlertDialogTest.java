/*
 * Tests the same styles on CommonAlertDialog, a plain Dialog that shows synchronously, so no
 * looper idling is needed. The Config qualifiers fix the screen at 360dp wide at xxhdpi, which is
 * 3 px per dp and 1080 px in total, so the progress-bar width can be checked in pixels. record()
 * logs a button name and dismisses the dialog it is given. checked() tells selected list rows from
 * others by the intrinsic width of their image drawable.
 */
package com.talvifen.library.ui.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kingold.community.R;
import com.talvifen.library.util.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CommonAlertDialogTest {

    private Activity activity;
    /**
     * Starts empty in every test because JUnit makes a new instance each time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CommonAlertDialog.OnBtnClickListener record(final String name) {
        return (view, dialog) -> {
            clicks.add(name);
            dialog.dismiss();
        };
    }

    @Test
    public void alert_messageWithOkAndCancelListeners() {
        // getCommonAlertDialog only builds the dialog; showAlertDialog(dialog) then shows it.
        CommonAlertDialog dialog = ViewUtil.getCommonAlertDialog(activity, "Logout", "Sure?",
                record("ok"), record("cancel"), "Yes", "No");
        ViewUtil.showAlertDialog(dialog);

        assertTrue(dialog.isShowing());
        assertEquals("Logout", dialog.mTitleText.getText().toString());
        assertEquals("Sure?", dialog.mMessageText.getText().toString());
        assertEquals("Yes", dialog.mOkView.getText().toString());
        assertEquals("No", dialog.mCancelView.getText().toString());
        dialog.mOkView.performClick();
        assertEquals(Arrays.asList("ok"), clicks);
        assertFalse(dialog.isShowing());

        // The dismissed dialog is shown again and keeps its listeners, so cancel is recorded after
        // ok.
        ViewUtil.showAlertDialog(dialog);
        dialog.mCancelView.performClick();
        assertEquals(Arrays.asList("ok", "cancel"), clicks);

        // no listener, no title, no texts: the layout's labels stay and a tap just closes
        CommonAlertDialog plain = ViewUtil.getCommonAlertDialog(activity, null, "Done", null, null, null, null);
        plain.setCancelButtonVisible(false);
        ViewUtil.showAlertDialog(plain);
        assertEquals(View.GONE, plain.mTitleText.getVisibility());
        assertEquals(View.GONE, plain.mCancelView.getVisibility());
        // Even with no ok listener, tapping ok still dismisses the dialog.
        plain.mOkView.performClick();
        assertFalse(plain.isShowing());
    }

    /** A selected row shows the check image; the others a transparent colour. */
    private static boolean checked(View row) {
        // A ColorDrawable has an intrinsic width of -1, so only the check image gives a positive
        // value.
        return ((ImageView) row.findViewById(R.id.iv_image)).getDrawable().getIntrinsicWidth() > 0;
    }

    @Test
    public void select_andList() {
        CommonAlertDialog select = new CommonAlertDialog(activity);
        // Style and select value are set before show, so the select row appears already filled.
        select.setStyle(DialogStyle.SELECT);
        select.setSelectValue("Building 3");
        select.setSelectClickListener(record("select"));
        ViewUtil.showAlertDialog(select);
        assertEquals(View.VISIBLE, select.mViewSelect.getVisibility());
        assertEquals("Building 3", select.mSelectValue.getText().toString());
        select.mViewSelect.performClick();
        assertEquals(Arrays.asList("select"), clicks);

        CommonAlertDialog list = new CommonAlertDialog(activity);
        list.setStyle(DialogStyle.LIST);
        list.setListMode(CommonAlertDialog.ListMode.SINGLE);
        list.setList(Arrays.asList("A", "B", "C"));
        // "B" is preselected by matching its text among the list items.
        list.setSelectValue("B");
        final int[] tapped = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
        ViewUtil.showAlertDialog(list);
        ListAdapter adapter = list.mListView.getAdapter();
        assertEquals(3, adapter.getCount());
        View rowA = adapter.getView(0, null, list.mListView);
        View rowB = adapter.getView(1, null, list.mListView);
        assertEquals("A", ((TextView) rowA.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(checked(rowB));

        // The row's click both reports its position and moves the selection.
        rowA.performClick();
        assertEquals(0, tapped[0]);
        // the tap moves the single selection to A
        assertTrue(checked(adapter.getView(0, null, list.mListView)));
        assertFalse(checked(adapter.getView(1, null, list.mListView)));
    }

    @Test
    public void progress_progressBar_custom() {
        // showProgressDialog shows the dialog immediately and returns it.
        CommonAlertDialog progress = ViewUtil.showProgressDialog(activity, "", "Loading");
        assertTrue(progress.isShowing());
        assertEquals(View.VISIBLE, progress.mViewProgress.getVisibility());
        assertEquals(View.GONE, progress.mViewButton.getVisibility());
        assertEquals("Loading", progress.mProgressMessageText.getText().toString());
        ViewUtil.dismissDialog(progress);
        assertFalse(progress.isShowing());

        // as the version update dialog uses it: progress bar plus its two buttons
        CommonAlertDialog bar = ViewUtil.getCommonAlertDialog(activity, "Update", "Downloading", null, null,
                "Background", "Cancel");
        // The PROGRESS_BAR style is set after building and before showing, and it keeps the two
        // buttons.
        bar.setStyle(DialogStyle.PROGRESS_BAR);
        ViewUtil.showAlertDialog(bar);
        assertEquals(View.VISIBLE, bar.mProgressBarView.getVisibility());
        assertEquals(View.VISIBLE, bar.mViewButton.getVisibility());
        assertEquals("Downloading", bar.mProgressText.getText().toString());
        // full width = screen - 2 * 20dp - 2 * 35dp; 1080 - 120 - 210 = 750 at xxhdpi
        bar.setProgress(40);
        assertEquals(300, bar.mProgressBar.getLayoutParams().width);
        // 40 percent of 750 gives 300 px. Values above 100 are capped, so 150 gives the full 750
        // px rather than 1125.
        bar.setProgress(150);
        assertEquals(750, bar.mProgressBar.getLayoutParams().width);

        CommonAlertDialog custom = new CommonAlertDialog(activity);
        custom.setStyle(DialogStyle.CUSTOM);
        TextView content = new TextView(activity);
        custom.setCustomView(content);
        ViewUtil.showAlertDialog(custom);
        custom.initData(); // applying twice keeps one copy of the custom view
        // mCustomView is the container that receives the custom view.
        assertEquals(1, custom.mCustomView.getChildCount());
        assertSame(content, custom.mCustomView.getChildAt(0));
    }
}
