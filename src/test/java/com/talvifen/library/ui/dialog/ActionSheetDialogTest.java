/*
 * Builds ActionSheetDialog through its fluent builder and inspects the shown dialog via
 * ShadowDialog. The first sheet shows that tapping an item passes a number to that item's listener
 * and closes the sheet. The second sheet shows that without setTitle the title row is hidden, and
 * that the cancel row closes the sheet without calling any item listener. Item rows are read as
 * TextViews in lLayout_content, in the order they were added.
 */
package com.talvifen.library.ui.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingold.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetDialogTest {

    @Test
    public void itemsShown_tapGivesIndex() {
        // A fully set-up activity is needed so the dialog can be shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        // built as the JS bridge builds its camera/album chooser
        new ActionSheetDialog(activity).builder().setTitle(activity.getString(R.string.ebei_options))
                .setCancelable(true)
                .addSheetItem("Camera", ActionSheetDialog.SheetItemColor.Blue, which -> taps.add("camera" + which))
                .addSheetItem("Album", ActionSheetDialog.SheetItemColor.Blue, which -> taps.add("album" + which))
                .show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.txt_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // The title shows the text of the string resource passed to setTitle.
        assertEquals("请选择", title.getText().toString());
        LinearLayout items = dialog.findViewById(R.id.lLayout_content);
        assertEquals(2, items.getChildCount());
        assertEquals("Camera", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Album", ((TextView) items.getChildAt(1)).getText().toString());

        items.getChildAt(1).performClick();
        // The second item reports 2, so the index passed to listeners counts from 1; Camera would
        // report 1.
        assertEquals("[album2]", taps.toString());
        assertFalse(dialog.isShowing());

        // the cancel row closes the sheet without a callback
        new ActionSheetDialog(activity).builder()
                .addSheetItem("Only", ActionSheetDialog.SheetItemColor.Blue, which -> taps.add("only" + which))
                .show();
        Dialog second = ShadowDialog.getLatestDialog();
        // setTitle was never called on this builder, so the title row is GONE.
        assertEquals(View.GONE, second.findViewById(R.id.txt_title).getVisibility());
        second.findViewById(R.id.txt_cancel).performClick();
        assertFalse(second.isShowing());
        // Only the earlier "album2" entry is present; cancel added nothing.
        assertEquals(1, taps.size());
    }
}
