/*
 * Opens the community page with H5PageOpener and checks its H5TitleViewImpl bar. Setup resets the
 * two preferences the bar reads, so each test starts as on a first launch. Tests call bar actions
 * through the opener and check visibility, text and colour. Taps are made with performClick, and
 * each one is read back as the last web event the page's bridge recorded. NATIVE graphics mode
 * makes text measurement and global bounds real, which the check that the option text fits relies
 * on.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The title bar (H5TitleViewImpl) of the community page: the plugin's bar actions, the container's
 * title and option-menu actions, and the taps the page gets as events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBarTest {
    private final H5PageOpener opener = new H5PageOpener();
    /**
     * The cast fails if the page's title bar is of any other type.
     */
    private H5TitleViewImpl bar;

    @Before
    public void openPage() throws Exception {
        SPManager sp = SPManager.getInstance(RuntimeEnvironment.getApplication());
        // As on a first start: no page has set an option menu, no icon is cached.
        sp.put("isInitFinish", false);
        // title_icon holds a JSON object that maps an icon's Base64 text to its cached file path;
        // empty means nothing is cached.
        sp.put("title_icon", "");
        // open() returns the page, and its title bar is the one every test works on.
        bar = (H5TitleViewImpl) opener.open().getH5TitleBar();
    }

    private View view(int id) {
        // Views are looked up inside the bar's own content view, not the activity, so the ids must
        // belong to the bar's layout.
        return bar.getContentView().findViewById(id);
    }

    private JSONObject lastWebEvent() {
        List<JSONObject> events = opener.bridge().getWebEvents();
        // Throws if no event has been recorded, so it is only called right after a tap.
        return events.get(events.size() - 1);
    }

    @Test
    public void barActionsHideAndShowTitleAndStatusBarWithoutAnAnswer() {
        View title = view(R.id.h5_title_bar_layout_p);
        View status = view(R.id.h5_status_bar_adjust_view);

        // Hiding the status bar leaves the title visible; hiding the title hides the status bar as
        // well, and showing the title brings both back.
        opener.call("hideEbeiStatusbar", null);
        assertEquals(VISIBLE, title.getVisibility());
        assertEquals(GONE, status.getVisibility());
        opener.call("showEbeiStatusbar", null);
        assertEquals(VISIBLE, status.getVisibility());
        opener.call("hideEbeiTitlebar", null);
        assertEquals(GONE, title.getVisibility());
        assertEquals(GONE, status.getVisibility());
        opener.call("showEbeiTitlebar", null);
        assertEquals(VISIBLE, title.getVisibility());
        assertEquals(VISIBLE, status.getVisibility());

        // None of the four actions sends an answer back to the page.
        assertTrue(opener.bridge().getResults().isEmpty());
    }

    @Test
    public void backButtonWaitsForTheFirstOptionMenuAndItsTapLeavesThePage() {
        View back = view(R.id.h5_tv_nav_back);

        // Before any page has set an option menu (isInitFinish false), asking to show the back
        // button still leaves it hidden.
        opener.call("setBackButtonHidden", "{\"hidden\":false}");
        assertEquals(GONE, back.getVisibility());

        // The first setOptionMenu sets isInitFinish, and only after that does hidden:false make
        // the back button visible.
        opener.call("setOptionMenu", "{\"title\":\"分享\"}");
        opener.call("setBackButtonHidden", "{\"hidden\":false}");
        assertEquals(VISIBLE, back.getVisibility());
        assertTrue(SPManager.getInstance(RuntimeEnvironment.getApplication()).get("isInitFinish", false));

        // The page has no history to go back to, so the container closes it.
        back.performClick();
        assertTrue(opener.controller.get().isFinishing());
    }

    @Test
    public void titleSubtitleAndTextOptionTapsReachThePage() {
        // A title that is a URL is shown as empty text instead of the address.
        opener.call("setTitle", "{\"title\":\"https://20190321.h5app.com/www/index.html\"}");
        assertEquals("", bar.getMainTitleView().getText().toString());

        opener.call("setTitle", "{\"title\":\"物业服务\",\"subtitle\":\"一期\"}");
        // The spaces around the option text are trimmed, and the colour's alpha is dropped:
        // #80FF0000 is shown as 0xFFFF0000.
        opener.call("setOptionMenu", "{\"title\":\" 缴费 \",\"color\":\"#80FF0000\"}");
        opener.call("showOptionMenu", null);

        assertEquals("物业服务", bar.getMainTitleView().getText().toString());
        assertEquals(VISIBLE, bar.getSubTitleView().getVisibility());
        assertEquals("一期", bar.getSubTitleView().getText().toString());
        assertEquals(VISIBLE, bar.h5NavOptions.getVisibility());
        assertEquals("缴费", bar.btText.getText().toString());
        assertEquals(0xFFFF0000, bar.btText.getCurrentTextColor());
        Rect shown = new Rect(); // what the option's bounds let through, as laid out on the screen
        assertTrue(bar.btText.getGlobalVisibleRect(shown));
        // The visible width must be at least the measured text width, so the option text is not
        // cut off by its bounds.
        assertTrue(shown.width() >= bar.btText.getPaint().measureText("缴费"));

        bar.getMainTitleView().performClick();
        assertEquals("titleClick", lastWebEvent().getString("name"));
        bar.getSubTitleView().performClick();
        assertEquals("subtitleClick", lastWebEvent().getString("name"));
        bar.btText.performClick();
        assertEquals("optionMenu", lastWebEvent().getString("name"));
        // The text option sits at index 0 among the option menus.
        assertEquals(0, (int) lastWebEvent().getJSONObject("param").getInteger("index"));
    }

    @Test
    public void twoMenusWithABase64IconKeepOneIconFileAndShowTheBadge() throws Exception {
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // Re-encoded without line breaks, this string is both the icon sent to the page and the
        // key of the icon cache.
        String icon = Base64.encodeToString(png, Base64.NO_WRAP);
        // override replaces the menus with two: a text option at index 0 and an icon option with a
        // red-dot count at index 1.
        String menus = "{\"override\":true,\"menus\":[{\"title\":\"扫码\"},{\"icon\":\"" + icon + "\",\"redDot\":\"120\"}]}";

        opener.call("setOptionMenu", menus);
        opener.call("showOptionMenu", null);

        assertEquals(VISIBLE, bar.h5NavOptions.getVisibility());
        assertEquals(VISIBLE, bar.h5NavOptions1.getVisibility());
        assertEquals("扫码", bar.btText.getText().toString());
        assertEquals(VISIBLE, bar.btIcon1.getVisibility());
        assertEquals(VISIBLE, bar.btRedDot1.getVisibility());
        // A count of 120 is shown as three dots rather than as the number.
        assertEquals("···", bar.btRedDot1.getText().toString());
        // Reads the cached path for this icon from title_icon and checks that the file holds
        // exactly the decoded bytes.
        String file = new org.json.JSONObject(SPManager.getInstance(RuntimeEnvironment.getApplication()).get("title_icon", "")).getString(icon);
        assertArrayEquals(png, Files.readAllBytes(new File(file).toPath()));

        opener.call("setOptionMenu", menus);
        // Setting the same menus again reuses the cached file, so the cache directory still holds
        // a single file.
        assertEquals(1, new File(file).getParentFile().listFiles().length);

        bar.btIcon1.performClick();
        assertEquals(1, (int) lastWebEvent().getJSONObject("param").getInteger("index"));
        // hideOptionMenu hides both option slots.
        opener.call("hideOptionMenu", null);
        assertEquals(GONE, bar.h5NavOptions.getVisibility());
        assertEquals(GONE, bar.h5NavOptions1.getVisibility());
    }
}
