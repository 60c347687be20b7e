/*
 * Covers CommonUtil's mapping from file path to type code, its MIME lookups, cache folder creation
 * and network-type checks under Robolectric. The extension checks ignore case, and a suffix such
 * as mp4_lock still maps to video. Each branch is probed with one path, including unmapped
 * extensions. The network test sets the active NetworkInfo on the shadow ConnectivityManager and
 * then reads it back through the helpers.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    /**
     * The Robolectric application is the context for the cache folders and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileTypesByPath() {
        // The upper-case "AMR" still maps, so the extension match ignores case.
        assertEquals("3", CommonUtil.parseTypeStrByPath("/a/voice.AMR"));
        // "mp4_lock" is still recognised as video, code 2.
        assertEquals("2", CommonUtil.parseTypeStrByPath("clip.mp4_lock"));
        assertEquals("1", CommonUtil.parseTypeStrByPath("p.png"));
        assertEquals("0", CommonUtil.parseTypeStrByPath("app.apk"));
        assertEquals("4", CommonUtil.parseTypeStrByPath("data.db"));
        // Recognised non-media extensions come back as the extension itself; unknown ones give "".
        assertEquals("docx", CommonUtil.parseTypeStrByPath("plan.docx"));
        assertEquals("", CommonUtil.parseTypeStrByPath("x.xyz"));
        // only amr, mp4 and jpg/jpeg keep their numeric code
        assertEquals("1", CommonUtil.parseTypeByPath("photo.jpg"));
        // png gives its extension here, while parseTypeStrByPath gives "1" for it.
        assertEquals("png", CommonUtil.parseTypeByPath("photo.png"));
        assertEquals("2", CommonUtil.parseTypeByPath("v.mp4"));
        assertEquals("3", CommonUtil.parseTypeByPath("a.amr"));
        assertEquals("", CommonUtil.parseTypeByPath("x.xyz"));
        assertEquals("application/pdf", CommonUtil.parseFileTypeByPath("A.PDF"));
        assertEquals("*/*", CommonUtil.parseFileTypeByPath("a.bin"));

        // Registers jpg in the shadow MimeTypeMap so the lookup has an entry to find.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // "JPG" is found under the lower-case "jpg" entry.
        assertEquals("image/jpeg", CommonUtil.getFileMimeType("/x/PHOTO.JPG"));
        // A path without an extension gives an empty string.
        assertEquals("", CommonUtil.getFileMimeType("noext"));
    }

    @Test
    public void folders_areCreated() {
        String cache = CommonUtil.getCacheFile(context, "img");
        // The folder is a subfolder of the cache dir, and the call creates it.
        assertEquals(context.getCacheDir().getPath() + "/img", cache);
        assertTrue(new File(cache).isDirectory());
        assertTrue(new File(CommonUtil.getExternalCacheFile(context, "apk")).isDirectory());
        // The UUID string is 36 characters of lower-case hex digits and hyphens.
        assertTrue(CommonUtil.getUUID().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void netType_wifiMobileNone() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Codes: 1 for Wi-Fi, 2 for mobile, and 0 when there is no active network.
        assertEquals(1, CommonUtil.getNetType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, CommonUtil.getNetType(context));
        assertTrue(CommonUtil.isNetworkAvailable(context));

        // Clears all networks and the active one, so every check sees no connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, CommonUtil.getNetType(context));
        assertFalse(CommonUtil.isNetworkAvailable(context));
        assertFalse(CommonUtil.isWiFiConnected(context));
    }
}
