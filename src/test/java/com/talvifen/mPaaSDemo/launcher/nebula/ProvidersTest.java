/*
 * Opens the preset community app through H5PageOpener, then checks what the container gets from
 * the app's registered providers. These are the page resources it intercepts, the package the page
 * runs and its user agent, content URIs for app files, and the providers the init service sets up.
 * Resource checks call the shouldInterceptRequest of the client installed on the page's WebView,
 * as a page request would.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.provider.H5PublicRsaProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.nebula.adapter.api.H5ExtConfigProvider;
import com.talvifen.library.util.FileUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * What the container takes from the app's providers for the community page: its resources, its
 * user agent, file URIs, the preset app, and the providers of H5NebulaInitServiceImpl.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class ProvidersTest {
    /**
     * The opener keeps the page it opened, which one test reads through opener.page.
     */
    private final H5PageOpener opener = new H5PageOpener();
    private Application app;
    private WebView webView;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        webView = opener.open().getWebView().getView();
    }

    /** The container's answer to the page's request for url (null: the WebView loads it itself). */
    private WebResourceResponse request(final String url) {
        // Builds a sub-resource GET request with no headers and passes it to the client installed
        // on the page's WebView.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /**
     * Closes the stream after reading it, including streams from responses and from the content
     * resolver.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return FileUtil.readInputStream(stream);
        }
    }

    private byte[] asset(String path) throws Exception {
        return read(app.getAssets().open(path));
    }

    /**
     * Writes the bytes under the app's file directory, where both the app-file host and the file
     * provider look up names.
     */
    private File appFile(String name, byte[] bytes) throws Exception {
        File file = new File(PublicUtil.getAppFile(app), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void pageResourcesComeFromTheAppFilesAndTheWwwAssets() throws Exception {
        byte[] photo = {1, 2, 3, 4};
        appFile("photo.jpg", photo);

        // The app-file host serves the file of the same name, with a MIME type that follows its
        // extension.
        WebResourceResponse file = request("http://appfile.example/photo.jpg");
        assertEquals("image/jpeg", file.getMimeType());
        assertArrayEquals(photo, read(file.getData()));
        // Two different spellings of the icon address both serve files from the www assets.
        assertArrayEquals(asset("www/icon_audio.png"), read(request("ebeiapp://icon_audio.png").getData()));
        assertArrayEquals(asset("www/icon_video.png"), read(request("http://ebeiapp/icon_video.png").getData()));

        // A missing app file gets a 404 response, not null, so the WebView does not try to load it
        // itself.
        assertEquals(404, request("http://appfile.example/gone.jpg").getStatusCode());
        // The app's own entry page is not intercepted.
        assertNull(request("https://20190321.h5app.com/www/index.html"));
    }

    @Test
    public void pageRunsThePresetAppWithTheSensorsUserAgent() {
        // the preset package, installed from assets, opens at its entry page
        assertTrue(opener.page.getUrl().endsWith("/nebulaInstallApps/20190321/2.1.0.200/www/index.html"));
        // The provider reports the same version that appears in the page's path, so the page runs
        // the installed preset.
        H5AppProvider apps = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());
        assertEquals("2.1.0.200", apps.getVersion(H5PageOpener.APP_ID));
        // The app's suffix is added after the default user agent, so the check reads it from the
        // end, trailing space included.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/sa-sdk-ios/sensors-verify/analytics.example?default "));
    }

    @Test
    public void fileUrisGoThroughTheAppsFileProvider() throws Exception {
        byte[] bytes = {9, 8, 7};
        File file = appFile("scan.jpg", bytes);

        H5NebulaFileProvider provider = (H5NebulaFileProvider) H5Utils.getProvider(H5NebulaFileProvider.class.getName());
        // The URI uses the app's authority and a path made of the app id and the file name.
        Uri uri = provider.getUriForFile(file);

        assertEquals("content://com.example.community.fileprovider/doc/20190321/scan.jpg", uri.toString());
        // Reading through the content resolver shows that the URI resolves to the same file.
        assertArrayEquals(bytes, read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void initServiceIsStartedAndSetsTheSignatureKeyAndVerification() {
        // The init service is looked up by its interface name in the micro application context,
        // and must be the app's implementation.
        Object service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5NebulaInitService.class.getName());
        assertTrue(service instanceof H5NebulaInitServiceImpl);

        assertTrue(H5Utils.getProvider(H5PublicRsaProvider.class.getName()) instanceof H5RsaProviderImpl);
        H5ExtConfigProvider config = (H5ExtConfigProvider) H5Utils.getProvider(H5ExtConfigProvider.class.getName());
        // The extended config answers YES for app verification and null for another key.
        assertEquals("YES", config.getConfig("h5_shouldverifyapp"));
        assertNull(config.getConfig("h5_other"));
    }
}
