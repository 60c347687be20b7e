/*
 * Tests the H5 page's shareByApp bridge call under Robolectric with no WeChat installed, checking
 * the SendMessageToWX request the app hands the SDK for each content type and target, and the
 * result the page gets back. setUp starts a local back end, then opens the H5 app, then starts
 * recording SDK requests; tearDown stops the back end. Each test calls share, which serialises the
 * parameters, calls the bridge and waits for exactly one new result; sent then takes the recorded
 * request and checks its scene. Images come from png, passed inline as base64 data URIs or
 * uploaded with served so the app must download them, and decoded sizes show what the app scaled.
 * Refusal cases also check that no request was recorded.
 */
package com.talvifen.mPaaSDemo.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.kingold.community.stub.BackendServer;
import com.kingold.community.wxapi.WeChatTestSupport;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import static com.kingold.community.wxapi.WeChatTestSupport.await;
import static com.kingold.community.wxapi.WeChatTestSupport.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The page's shareByApp with no WeChat on the device: what the app builds and hands WeChat's SDK
 * for each content type and scene, and what the page is told; thumbnails from base64 or downloaded
 * from the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiXinShareTest {
    /**
     * Helper that owns the back end and the app; its app field supplies the Context for the SDK's
     * installed check.
     */
    private WeChatTestSupport weChat;
    private BackendServer backend;
    /**
     * Bridge to the opened H5 app; its results list only grows, one entry per answered call, so
     * share finds a call's answer by index.
     */
    private H5BridgeImpl bridge;
    /**
     * Requests handed to the SDK during this test, in the order the shares were made.
     */
    private List<BaseReq> requests;

    /**
     * The back end must be running before the H5 app opens, and recording starts last.
     */
    @Before
    public void setUp() throws Exception {
        weChat = new WeChatTestSupport();
        backend = weChat.startBackend();
        bridge = weChat.openH5App();
        requests = WeChatTestSupport.recordRequests();
    }

    @After
    public void tearDown() {
        weChat.stopBackend();
    }

    /**
     * Returns the answer to this one call: the result count taken before the call gives its index,
     * so a call yields its own result even when earlier calls left results behind, as long as
     * results are appended in call order.
     */
    private JSONObject share(String target, String type, JSONObject content) throws Exception {
        JSONObject params = new JSONObject();
        params.put("shareTarget", target);
        params.put("contentType", type);
        params.put("shareContent", content);
        final int before = bridge.getResults().size();
        bridge.call("shareByApp", params.toJSONString(), null);
        // shareByApp can answer after call returns, for instance once a thumbnail download
        // finishes, so the test waits for the list to grow.
        await(() -> bridge.getResults().size() > before);
        return bridge.getResults().get(before);
    }

    /**
     * Pairs alternate key and value, e.g. content("text", "x") gives {"text":"x"}; an odd count
     * fails on pairs[i + 1], and a non-String key fails the cast.
     */
    private static JSONObject content(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /**
     * Solid-colour image of the given size, so a test can tell its sizes apart after the app
     * scales or re-encodes it. The quality argument has no effect for PNG, which is lossless.
     */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Real PNG bytes here and real decoding in decode depend on the NATIVE graphics mode set
        // on the class.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String base64Png(int width, int height) {
        // NO_WRAP keeps the data URI on a single line with no embedded line breaks.
        return "data:image/png;base64," + Base64.encodeToString(png(width, height, Color.BLUE), Base64.NO_WRAP);
    }

    /** An image stored on the back end through its file servlet (as the app uploads one); its address. */
    public static String served(BackendServer backend, String fileId, String name, byte[] bytes) throws Exception {
        // Uploads and downloads share this base, so the address returned points at the same
        // servlet application.
        String base = "http://127.0.0.1:" + backend.getPort() + "/filemanager-app/";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "FileUploadAndDownloadServlet").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("fileid", fileId);
        c.setRequestProperty("type", "1");
        c.setRequestProperty("range", "0");
        // The whole payload goes in a single request, starting at range 0 with totalsize equal to
        // its length.
        c.setRequestProperty("totalsize", String.valueOf(bytes.length));
        c.setRequestProperty("filename", name);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        // The address is only returned once the server has accepted the upload, so a failed upload
        // stops the test here instead of surfacing later as a download failure.
        assertEquals(200, c.getResponseCode());
        return base + "files/" + fileId + "/" + name;
    }

    private static SendMessageToWX.Req sent(List<BaseReq> requests, int scene) {
        // Callers pass either the whole list or a one-element sublist, so with several shares the
        // request checked is chosen by its position.
        SendMessageToWX.Req req = only(requests, SendMessageToWX.Req.class);
        assertEquals(scene, req.scene);
        return req;
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void textToAChatIsHandedToTheSdkAndReportedSharedThoughNoWeChatTookIt() throws Exception {
        // Precondition for every test here: the SDK sees no WeChat, so whatever it is handed goes
        // nowhere.
        assertFalse(WXAPIFactory.createWXAPI(weChat.app, WeiXinUtil.APP_ID).isWXAppInstalled());

        JSONObject result = share("wechatsession", "text", content("text", "社区通知：周六停水"));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneSession);
        assertEquals("社区通知：周六停水", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("社区通知：周六停水", req.message.description);
        // Only the prefix is fixed; the rest of the transaction id is not checked.
        assertTrue(req.transaction.startsWith("textshare"));
        // the SDK refused it (no WeChat), yet the page hears of a share done
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void imageFromBase64ToTheMomentsWithItsThumbnail() throws Exception {
        // Image and thumbnail are both 300x200; the image arrives at full size while the thumbnail
        // comes out 150x150, so its aspect ratio is not kept.
        JSONObject result = share("wechattimeline", "image", content("imageData", base64Png(300, 200), "thumbData", base64Png(300, 200)));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneTimeline);
        Bitmap image = decode(((WXImageObject) req.message.mediaObject).imageData);
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        Bitmap thumb = decode(req.message.thumbData);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void imageFromAUrlWithAThumbnailDownloadedFromTheServer() throws Exception {
        String image = served(backend, "img-1", "photo.png", png(400, 300, Color.RED));
        String thumb = served(backend, "img-2", "thumb.png", png(120, 90, Color.GREEN));

        JSONObject result = share("wechatsession", "image", content("imageUrl", image, "thumbImage", thumb));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneSession);
        Bitmap shared = decode(((WXImageObject) req.message.mediaObject).imageData);
        assertEquals(400, shared.getWidth());
        assertEquals(300, shared.getHeight());
        Bitmap thumbnail = decode(req.message.thumbData);
        // A downloaded 120x90 thumbnail arrives unscaled, unlike the 160x160 cover in the next
        // test, which comes out 150 wide.
        assertEquals(120, thumbnail.getWidth());
        assertEquals(90, thumbnail.getHeight());
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void webPageWithTitleDescriptionAndThumbnail() throws Exception {
        JSONObject result = share("wechattimeline", "webpage", content("webpageUrl", "https://community.example/news/1.html",
                "title", "小区公告", "description", "电梯维护", "thumbData", base64Png(200, 200)));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneTimeline);
        assertEquals("https://community.example/news/1.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("小区公告", req.message.title);
        assertEquals("电梯维护", req.message.description);
        assertEquals(150, decode(req.message.thumbData).getWidth());
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void musicAndVideoGoAsVideoMessagesWithADownloadedThumbnail() throws Exception {
        String thumb = served(backend, "img-3", "cover.png", png(160, 160, Color.YELLOW));

        share("wechatsession", "music", content("musicUrl", "https://media.example/song.mp3", "thumbImage", thumb));
        share("wechattimeline", "video", content("videoUrl", "https://media.example/clip.mp4", "thumbImage", thumb));

        // Two shares give exactly two requests, in call order, which the sublists below rely on.
        assertEquals(2, requests.size());
        SendMessageToWX.Req music = sent(requests.subList(0, 1), SendMessageToWX.Req.WXSceneSession);
        // A music share is sent as a video object, with the musicUrl as its videoUrl.
        assertEquals("https://media.example/song.mp3", ((WXVideoObject) music.message.mediaObject).videoUrl);
        SendMessageToWX.Req video = sent(requests.subList(1, 2), SendMessageToWX.Req.WXSceneTimeline);
        assertEquals("https://media.example/clip.mp4", ((WXVideoObject) video.message.mediaObject).videoUrl);
        assertEquals(150, decode(video.message.thumbData).getWidth());
    }

    @Test
    public void miniProgramGoesToAChatEvenWhenAskedForTheMoments() throws Exception {
        String image = served(backend, "img-4", "mini.png", png(200, 160, Color.CYAN));
        String thumb = served(backend, "img-5", "mini-thumb.png", png(100, 80, Color.MAGENTA));

        // The timeline is requested, yet the assertions below expect a chat; withShareTicket and
        // miniprogramType arrive as strings and must be converted, "2" to the preview type.
        JSONObject result = share("wechattimeline", "miniProgram", content("title", "缴物业费", "webpageUrl", "https://community.example/pay",
                "userName", "gh_0123456789ab", "path", "pages/pay/index?house=12", "imageUrl", image, "thumbImage", thumb,
                "withShareTicket", "true", "miniprogramType", "2"));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneSession);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("https://community.example/pay", mini.webpageUrl);
        assertEquals("gh_0123456789ab", mini.userName);
        assertEquals("pages/pay/index?house=12", mini.path);
        assertTrue(mini.withShareTicket);
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW, mini.miniprogramType);
        assertEquals("缴物业费", req.message.title);
        // 100 wide matches the 100x80 thumbImage, not the 200x160 imageUrl.
        assertEquals(100, decode(req.message.thumbData).getWidth());
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void miniProgramWhoseThumbnailIsNoImageTakesTheAppIcon() throws Exception {
        String image = served(backend, "img-6", "mini.png", png(200, 160, Color.CYAN));
        // Bytes that no image decoder accepts, served like any other file.
        String thumb = served(backend, "img-7", "bad.png", "not an image".getBytes("UTF-8"));

        JSONObject result = share("wechatsession", "miniProgram", content("title", "缴物业费", "webpageUrl", "https://community.example/pay",
                "userName", "gh_0123456789ab", "path", "pages/pay/index", "imageUrl", image, "thumbImage", thumb));

        SendMessageToWX.Req req = sent(requests, SendMessageToWX.Req.WXSceneSession);
        assertEquals("gh_0123456789ab", ((WXMiniProgramObject) req.message.mediaObject).userName);
        // Non-null only shows that some decodable image replaced the bad download.
        assertNotNull(decode(req.message.thumbData));
        assertEquals("1", result.getString("resultCode"));
    }

    @Test
    public void missingOrTooLongContentIsRefusedAndNothingIsSent() throws Exception {
        assertError("-1", "分享内容不能为空", share("wechatsession", "text", content("text", "")));
        StringBuilder longText = new StringBuilder();
        // 1024 appends of ten characters stop at exactly 10240 characters, so text of exactly 10K
        // is refused.
        while (longText.length() < 10 * 1024) {
            longText.append("0123456789");
        }
        assertError("-2", "文字长度必须小于10K", share("wechatsession", "text", content("text", longText.toString())));
        assertError("-1", "图片对象不能为空", share("wechatsession", "image", content("title", "无图")));
        assertError("-1", "分享对象不能为空", share("wechatsession", "webpage", content("title", "无链接")));
        assertError("-1", "分享对象不能为空", share("wechatsession", "music", content("title", "无音乐")));
        assertError("-1", "分享对象不能为空", share("wechatsession", "video", content("title", "无视频")));
        // Lowercase "miniprogram" here, against "miniProgram" in the tests above.
        assertError("-1", "分享对象不能为空", share("wechatsession", "miniprogram", content("userName", "gh_0123456789ab")));
        assertError("-1", "图片对象不能为空", share("wechatsession", "miniprogram", content("path", "pages/index")));
        // None of the refused shares may have reached the SDK.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void anImageThatCannotBeDownloadedIsReported() throws Exception {
        int closedPort;
        // Port 0 makes the system choose a free port; closing the socket leaves it unbound, so the
        // download below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertError("-2", "图片下载失败", share("wechatsession", "image", content("imageUrl", "http://127.0.0.1:" + closedPort + "/a.png")));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void videoWithABase64ThumbnailOrWithoutOne() throws Exception {
        share("wechatsession", "video", content("videoUrl", "https://media.example/a.mp4", "thumbData", base64Png(200, 200)));
        // The second share has no thumbnail at all.
        JSONObject result = share("wechatsession", "video", content("videoUrl", "https://media.example/b.mp4"));

        assertEquals(150, decode(sent(requests.subList(0, 1), SendMessageToWX.Req.WXSceneSession).message.thumbData).getWidth());
        SendMessageToWX.Req bare = sent(requests.subList(1, 2), SendMessageToWX.Req.WXSceneSession);
        assertEquals("https://media.example/b.mp4", ((WXVideoObject) bare.message.mediaObject).videoUrl);
        // A video with no thumbnail is still sent, with null thumbData, and reported as shared.
        assertNull(bare.message.thumbData);
        assertEquals("1", result.getString("resultCode"));
    }

    /**
     * Checks both the code and the page-facing message.
     */
    private static void assertError(String code, String msg, JSONObject result) {
        assertEquals(code, result.getString("resultCode"));
        assertEquals(msg, result.getString("msg"));
    }
}
