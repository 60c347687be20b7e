/*
 * Robolectric tests of the H5 page's file actions. Before each test a BackendServer is started,
 * the ServerHost system property is pointed at its port, and an H5PageHarness opens the page. The
 * tests then call uploadLocalFile, previewFile and savePhotoToAlbum through the page's bridge,
 * using JPEGs made in memory, and check the returned JSON, the started preview and the media-scan
 * broadcasts. The config installs ShadowFileImageDecoder. tearDown restores the earlier property
 * value and stops the server.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.bean.AttachmentBean;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.PreviewPictureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The page's file actions through the bridge: upload to the file servlet, preview, save to the album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class, shadows = ShadowFileImageDecoder.class)
public class FileActionsTest {
    /**
     * A new server for every test, since JUnit creates a new instance of the test class for each
     * test method.
     */
    private final BackendServer server = new BackendServer();
    private String host;
    private H5PageHarness page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        // Keeps the previous value so tearDown can put it back after the test server's address has
        // replaced it.
        host = System.getProperty(ServerHost.KEY);
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
        // The page is opened only after the property names the test server.
        page = new H5PageHarness();
    }

    @After
    public void tearDown() {
        System.setProperty(ServerHost.KEY, host);
        server.stop();
    }

    /**
     * The image is width by width/2 pixels at JPEG quality 90, so jpeg(800) is 800×400. The width
     * later tells saved images apart when they are decoded.
     */
    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A file of the app's H5 folder, as the page names it (http://appfile.example/<name>). */
    private String appFile(String name, byte[] bytes) throws Exception {
        // Writes the bytes into the folder from PublicUtil.getAppFile and returns the name under
        // getCordovaFilePrefix.
        try (FileOutputStream out = new FileOutputStream(new File(PublicUtil.getAppFile(page.activity), name))) {
            out.write(bytes);
        }
        return PublicUtil.getCordovaFilePrefix(page.activity) + name;
    }

    @Test
    public void uploadedPhotosComeBackAsServerUrlsToPreviewAndSave() throws Exception {
        byte[] first = jpeg(800);
        // Two local files go in one call, and the data array keeps their order.
        JSONObject uploaded = page.call("uploadLocalFile", "{\"files\":[\"" + appFile("p1.jpg", first) + "\",\""
                + appFile("p2.jpg", jpeg(200)) + "\"]}");
        JSONArray urls = uploaded.getJSONArray("data");
        String base = "http://127.0.0.1:" + server.getPort() + "/filemanager-app/files/";
        // Each URL is the file servlet base plus "<name without extension>/<name>", so p1.jpg
        // becomes .../files/p1/p1.jpg. The server stores the upload under "p1" with exactly the
        // original bytes.
        assertEquals(base + "p1/p1.jpg", urls.getString(0));
        assertEquals(base + "p2/p2.jpg", urls.getString(1));
        assertArrayEquals(first, server.getFile("p1"));

        // A page URL naming a file that was never written gives error 3.
        JSONObject missing = page.call("uploadLocalFile", "{\"files\":[\"http://appfile.example/gone.jpg\"]}");
        assertEquals(3, missing.getIntValue("error"));

        // Previewing an uploaded URL starts PreviewPictureActivity. The local file of its first
        // photo must hold the original upload's bytes.
        assertEquals("0", page.call("previewFile", "{\"fileUrl\":\"" + urls.getString(0) + "\"}").getString("error"));
        Intent preview = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        String shown = ((List<AttachmentBean>) preview.getSerializableExtra("photos")).get(0).getFilePath();
        assertArrayEquals(first, Files.readAllBytes(new File(shown).toPath()));

        // A photo can also be saved to the album from a server URL, which answers resultCode "0".
        assertEquals("0", page.call("savePhotoToAlbum", "{\"imageUrl\":\"" + urls.getString(1) + "\"}")
                .getString("resultCode"));
    }

    @Test
    public void savesBase64PhotosAndPreviewsOnlyFilesThatExist() throws Exception {
        // NO_WRAP keeps the Base64 text free of line breaks, so it can sit inside the JSON string
        // as it stands.
        String images = "[\"" + Base64.encodeToString(jpeg(100), Base64.NO_WRAP) + "\",\""
                + Base64.encodeToString(jpeg(60), Base64.NO_WRAP) + "\"]";
        assertEquals("0", page.call("savePhotoToAlbum", "{\"imageData\":" + images + ",\"type\":\"jpg\"}").getString("resultCode"));
        // The last two broadcasts must be media-scan intents in the order the images were sent.
        // Decoding each scanned file gives width 100 for the first and 60 for the second.
        List<Intent> sent = shadowOf(page.app).getBroadcastIntents();
        for (int i = 0; i < 2; i++) {
            Intent scan = sent.get(sent.size() - 2 + i);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(i == 0 ? 100 : 60, BitmapFactory.decodeFile(scan.getData().getPath()).getWidth());
        }
        // Two images in one call still produce a single result for the page.
        assertEquals(1, page.bridge.getResults().size());

        // Previewing a missing file gives error 1 and a toast, and no preview result comes back.
        JSONObject gone = page.call("previewFile", "{\"fileUrl\":\"http://appfile.example/none.jpg\"}");
        assertEquals(1, gone.getIntValue("error"));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesABase64PhotoSentWithoutAType() throws Exception {
        // With no type field a single Base64 image is still saved and announced by a media-scan
        // broadcast.
        String image = Base64.encodeToString(jpeg(100), Base64.NO_WRAP);
        assertEquals("0", page.call("savePhotoToAlbum", "{\"imageData\":\"" + image + "\"}").getString("resultCode"));
        List<Intent> sent = shadowOf(page.app).getBroadcastIntents();
        // The newest broadcast is the scan of the saved image, whose decoded width of 100 shows it
        // is the one sent.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(100, BitmapFactory.decodeFile(scan.getData().getPath()).getWidth());
    }
}
