/*
 * Exercises the page's httpRequest, shareByApp, payByApp, openDoor and setADPage bridge actions. A
 * local BackendServer stub starts before each page opens and stops after each test. The request
 * helper points httpRequest at that stub, so the HTTP calls go over a real socket. The other
 * actions are checked only by the result codes, stored values or WebView decisions they leave
 * behind.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingold.community.stub.BackendServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

/**
 * The page's network and business actions through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class NetworkActionsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own stub and no
     * server state carries over.
     */
    private final BackendServer server = new BackendServer();
    private H5PageHarness page;

    @Before
    public void setUp() throws Exception {
        // The stub is started on port 0 and urls are built from getPort, so the port in use is
        // read back, not fixed.
        server.start(0);
        page = new H5PageHarness();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the parameters the page sends: an absolute url on the stub, the method, a token
     * header, the data object inserted as raw text (so it must be valid JSON), and the request and
     * response types.
     */
    private String request(String method, String path, String data, String requestType, String responseType) {
        return "{\"url\":\"http://127.0.0.1:" + server.getPort() + path + "\",\"method\":\"" + method + "\",\"headers\":{\"token\":\"t\"},"
                + "\"data\":" + data + ",\"requestType\":\"" + requestType + "\",\"responseType\":\"" + responseType + "\"}";
    }

    @Test
    public void httpRequestGetsAndPostsJsonAndText() throws Exception {
        server.setLatestVersion("2.0.0", "新版本");
        JSONObject got = page.call("httpRequest", request("get", "/community/version/getLastedVerssion",
                "{\"platform\":\"1\",\"version\":\"1.0.0\"}", "", "json"));
        // A successful call answers resultCode 1 alongside the HTTP status.
        assertEquals("1", got.getString("resultCode"));
        assertEquals(200, got.getIntValue("status"));
        // What the page receives: the result as JSON text.
        JSONObject seen = JSON.parseObject(got.toJSONString());
        // With responseType json the body arrives parsed, so the server's own envelope sits under
        // data, with its payload in a nested data.
        assertEquals("2.0.0", seen.getJSONObject("data").getJSONObject("data").getString("version"));
        // Response headers come back as arrays of values per header name.
        assertTrue(seen.getJSONObject("headers").getJSONArray("Content-type").getString(0).startsWith("application/json"));

        // A POST with requestType JSON and responseType text returns the body as a raw string.
        JSONObject sent = page.call("httpRequest", request("POST", "/community/ownerAuthInfo/getSmsCode",
                "{\"mobiles\":\"13800000009\"}", "JSON", "text"));
        assertTrue(sent.getString("data").contains("发送成功"));
        // The stub keeps the code it issued for the number, and its six characters show the
        // request reached the handler with that mobile.
        assertEquals(6, server.getSmsCode("13800000009").length());

        server.addMember("13800000008", "secret", "张三", "三");
        // The password goes out as the MD5 of the plain text, and the login reply must contain the
        // token the stub issued for that user.
        JSONObject login = page.call("httpRequest", request("POST", "/community/tboMemberInfo/loginMember",
                "{\"username\":\"13800000008\",\"password\":\"" + BackendServer.md5("secret") + "\"}", "", "text"));
        assertTrue(login.getString("data").contains(server.getToken("13800000008")));

        // A missing path answers the 404 status, with the server's message under error.
        JSONObject missing = page.call("httpRequest", request("GET", "/nowhere", "{}", "", "json"));
        assertEquals(404, missing.getIntValue("status"));
        assertTrue(missing.getString("error").contains("接口不存在"));
        // A PUT to the same path fails differently, with resultCode -1 instead of an HTTP status.
        JSONObject put = page.call("httpRequest", request("PUT", "/nowhere", "{}", "", "json"));
        assertEquals(-1, put.getIntValue("resultCode"));
    }

    @Test
    public void httpRequestGetKeepsTheUrlsOwnQuery() throws Exception {
        server.setLatestVersion("2.0.0", "新版本");
        // platform comes in the url, version in data: the server needs both
        JSONObject got = page.call("httpRequest", request("GET", "/community/version/getLastedVerssion?platform=1",
                "{\"version\":\"3.0.0\"}", "", "json"));
        assertEquals(200, got.getIntValue("status"));
        JSONObject data = JSON.parseObject(got.toJSONString()).getJSONObject("data");
        // The stub's own status field comes back as a string, separate from the HTTP status
        // checked above.
        assertEquals("200", data.getString("status"));
        assertEquals("2.0.0", data.getJSONObject("data").getString("version"));
        // 3.0.0 is not older than 2.0.0, so no update is offered
        assertEquals("", data.getJSONObject("data").getString("versionId"));
    }

    @Test
    public void shareReachesWeChatAndAnswers() throws Exception {
        // shareContent is a JSON string nested inside the parameters, so its quotes are escaped
        // twice.
        String text = "{\"shareTarget\":\"wechatsession\",\"contentType\":\"text\",\"shareContent\":\"{\\\"text\\\":\\\"%s\\\"}\"}";
        assertEquals("1", page.call("shareByApp", String.format(text, "社区通知")).getString("resultCode"));
        // Sharing empty text is refused with -1.
        JSONObject empty = page.call("shareByApp", String.format(text, ""));
        assertEquals("-1", empty.getString("resultCode"));
    }

    @Test
    public void payAnswersUnpaidWithAlipayAndAsksForWeChat() throws Exception {
        // payType 2 answers the code 6001; payType 1 answers -1 with a message asking the user to
        // install an app; an unknown type answers -2.
        JSONObject alipay = page.call("payByApp", "{\"payType\":\"2\",\"orderString\":\"app_id=1&biz_content=x\"}");
        assertEquals("6001", alipay.getString("resultCode"));
        JSONObject wechat = page.call("payByApp", "{\"payType\":\"1\",\"orderString\":\"{}\"}");
        assertEquals("-1", wechat.getString("resultCode"));
        assertEquals("请安装微信！", wechat.getString("msg"));
        assertEquals("-2", page.call("payByApp", "{\"payType\":\"9\"}").getString("resultCode"));
    }

    @Test
    public void openDoorGoesToOpenDoorUtil() throws Exception {
        // The location and phone-state permissions are granted first, so the call reaches the
        // check on its keys; empty keys then answer -5.
        shadowOf(page.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        JSONObject noKeys = page.call("openDoor", "{\"openType\":\"npd\",\"keys\":\"\"}");
        assertEquals("-5", noKeys.getString("resultCode"));
    }

    @Test
    public void adPageIsKeptAndLinksLoadInThePage() throws Exception {
        // setADPage stores projectId and the responseData array, as JSON text, in the app's shared
        // preferences.
        page.bridge.call("setADPage", "{\"projectId\":\"P1\",\"responseData\":[{\"imgUrl\":\"a.png\"}]}", null);
        SPManager sp = SPManager.getInstance(page.app);
        assertEquals("P1", sp.get("projectId", ""));
        assertEquals("[{\"imgUrl\":\"a.png\"}]", sp.get("adPage", ""));

        WebView view = page.activity.getPage().getWebView().getView();
        // A link to another page of the same app is not overridden, so the WebView loads it in
        // place.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                link("https://20190321.h5app.com/www/news.html")));
    }

    /**
     * A minimal main-frame GET with a gesture, as a tapped link would produce.
     */
    private static WebResourceRequest link(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
