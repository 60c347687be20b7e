/*
 * Tests CommonAlertDialogFragment shown through ViewUtil on a FragmentActivity, covering the
 * alert, select, list and progress styles. Showing and dismissing happen through posted work, so
 * idle() drains the main looper after each show or click before anything is asserted. record()
 * logs a button name into clicks and dismisses the fragment through ViewUtil. One listener
 * therefore both records the order of taps and closes the dialog. The first test also shows that
 * ViewUtil's show helpers return null for a plain Activity.
 */
package com.talvifen.library.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kingold.community.R;
import com.talvifen.library.util.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogFragmentTest {

    /**
     * A FragmentActivity is required; with a plain Activity the show helpers return null, as the
     * end of the first test checks.
     */
    private FragmentActivity activity;
    /**
     * Shared by record() within one test. JUnit creates a new test instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Runs every task pending on the main looper, such as fragment transactions and dismissals.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CommonAlertDialogFragment.OnBtnClickListener record(final String name) {
        return (view, fragment) -> {
            clicks.add(name);
            ViewUtil.dismissDialog(fragment);
        };
    }

    @Test
    public void alert_messageWithOkAndCancelListeners() {
        // Argument order: activity, title, message, ok listener, cancel listener, ok text, cancel
        // text.
        CommonAlertDialogFragment dialog = ViewUtil.showAlertDialog(activity, "Logout", "Sure?",
                record("ok"), record("cancel"), "Yes", "No");
        idle();

        assertTrue(dialog.isShowing());
        assertEquals("Logout", dialog.mTitleText.getText().toString());
        assertEquals("Sure?", dialog.mMessageText.getText().toString());
        assertEquals("Yes", dialog.mOkView.getText().toString());
        assertEquals("No", dialog.mCancelView.getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.view_progress2).getVisibility()); // no empty strip
        dialog.mCancelView.performClick();
        idle();
        assertEquals(Arrays.asList("cancel"), clicks);
        assertFalse(dialog.isShowing());

        // This overload takes one button text and one listener, so the cancel button is hidden.
        CommonAlertDialogFragment okOnly = ViewUtil.showAlertDialog(activity, "Tip", "Saved", "Got it", record("ok"));
        idle();
        assertEquals(View.GONE, okOnly.mCancelView.getVisibility());
        assertEquals("Got it", okOnly.mOkView.getText().toString());
        okOnly.mOkView.performClick();
        idle();
        // clicks keeps growing across dialogs, so the second tap is appended after "cancel".
        assertEquals(Arrays.asList("cancel", "ok"), clicks);
        assertFalse(okOnly.isShowing());

        // without a FragmentActivity nothing is shown
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(ViewUtil.showAlertDialog(plain, "T", "M", "OK", record("ok")));
        assertNull(ViewUtil.showCommonDialog(plain, new CommonAlertDialogFragment()));
    }

    @Test
    public void select_andList() {
        // Arguments: title, listener for the select row, ok listener, and null for the last slot.
        CommonAlertDialogFragment select = ViewUtil.showSelectDialog(activity, "Room", record("select"),
                record("ok"), null);
        idle();
        assertEquals(View.VISIBLE, select.mViewSelect.getVisibility());
        // The select value can be updated after the dialog is already showing.
        select.updateSelectValue("3-101");
        assertEquals("3-101", select.mSelectValue.getText().toString());
        select.mViewSelect.performClick();
        idle();
        assertEquals(Arrays.asList("select"), clicks);

        // getAlertDialog builds the fragment without showing it, so the style, mode and list are
        // all set before showCommonDialog.
        CommonAlertDialogFragment list = ViewUtil.getAlertDialog(activity, "Pick", null, null, null, null, null);
        list.setStyle(DialogStyle.LIST);
        list.setListMode(CommonAlertDialogFragment.ListMode.OPTION);
        list.setList(Arrays.asList("Camera", "Album"));
        final int[] tapped = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
        ViewUtil.showCommonDialog(activity, list);
        idle();
        ListAdapter adapter = list.mListView.getAdapter();
        assertEquals(2, adapter.getCount());
        View album = adapter.getView(1, null, list.mListView);
        assertEquals("Album", ((TextView) album.findViewById(R.id.tv_name)).getText().toString());
        // The items have no icon, so iv_image is GONE in the row.
        assertEquals(View.GONE, album.findViewById(R.id.iv_image).getVisibility());
        // A click on the row view itself calls the listener with that row's position.
        album.performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void progress_dismissedByViewUtil() {
        // Arguments: empty title, message "Loading", and false.
        CommonAlertDialogFragment progress = ViewUtil.showProgressDialogFragment(activity, "", "Loading", false);
        final boolean[] destroyed = {false};
        progress.setDismissClickListener(d -> destroyed[0] = true);
        idle();
        assertTrue(progress.isShowing());
        assertEquals(View.VISIBLE, progress.mViewProgress.getVisibility());
        assertEquals(View.GONE, progress.mViewButton.getVisibility());
        assertEquals("Loading", progress.mProgressMessageText.getText().toString());
        // dismissDialog both closes the fragment and triggers the listener set with
        // setDismissClickListener.
        ViewUtil.dismissDialog(progress);
        idle();
        assertFalse(progress.isShowing());
        assertTrue(destroyed[0]);
    }
}
