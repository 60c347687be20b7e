/*
 * Checks ViewUtil on a 360×640 dp xxhdpi screen (density 3): dp/px conversion with rounding, the
 * screen width in pixels, the status bar height, toasts from a string and from a resource, the
 * edit-text length cap, and the installed-app lookup.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.kingold.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewUtilTest {

    @Test
    public void unitsScreenToastsAndInputLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At density 3, 15 dp is 45 px, and 0.5 dp is 1.5 px, which rounds to 2.
        assertEquals(45, ViewUtil.dp2px(activity, 15));
        assertEquals(2, ViewUtil.dp2px(activity, 0.5f));
        // 100 px / 3 = 33.3, which gives 33 dp. The screen width is 360 dp × 3 = 1080 px.
        assertEquals(33, ViewUtil.px2dp(activity, 100));
        assertEquals(1080, ViewUtil.getScreenSize(activity).widthPixels);
        assertTrue(ViewUtil.getStatusBarHeight(activity) > 0);

        ViewUtil.toastMsg(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The resource id is resolved to its text before it is shown.
        ViewUtil.toastMsg(activity, R.string.ebei_loading);
        assertEquals("加载中…", ShadowToast.getTextOfLatestToast());

        EditText edit = new EditText(activity);
        ViewUtil.setEditTextMaxLength(edit, 4);
        // The cap is a filter on input, so text set after it is cut to the first 4 characters.
        edit.setText("123456");
        assertEquals("1234", edit.getText().toString());

        // The test's own package counts as installed; an unknown package name does not.
        assertTrue(ViewUtil.isAppInstalled(activity, activity.getPackageName()));
        assertFalse(ViewUtil.isAppInstalled(activity, "com.example.none"));
    }
}
