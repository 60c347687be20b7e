/*
 * Runs the app's start end to end in Robolectric against local servers. Once per class, the
 * back-end stub, the intercom server and an MQTT broker start, and the ServerHost system property
 * is pointed at the stub's port and restored afterwards. Each test clears the SPManager singleton
 * and grants the storage permissions. It then launches MainActivity from the manifest's launch
 * intent, answers the privacy dialog, builds the LoginActivity it started and logs in until an
 * H5Activity intent appears. The helpers collect visible texts, find text views by prefix, draw
 * screens to PNG files and poll conditions while idling the main looper.
 */
package com.talvifen.mPaaSDemo.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5PageImpl;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.talvifen.mPaaSDemo.launcher.mqtt.MqttBroker;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.nebula.H5TitleViewImpl;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;
import com.talvifen.mPaaSDemo.wxapi.WeiXinShareTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.videoserver.VideoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the back-end stand-in up on 127.0.0.1 with a demo member, the
 * manifest's Application, then the launcher activity as the system starts it (MainActivity, which
 * asks for the agreement at a first start, then hands over to LoginActivity); the screen's texts are
 * printed and drawn to target/start/screen.png.
 * Logging in as the demo member opens the H5 app in the container, drawn to target/start/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * The demo member's credentials: registered with the stub in serversUp and typed into the
     * log-in screen by logIn.
     */
    static final String PHONE = "13800000000";
    static final String PASSWORD = "demo1234";
    /**
     * One stub shared by every test in the class. Its port is known only after start, so getPort
     * is read wherever the address is needed.
     */
    private static final BackendServer server = new BackendServer();
    private static MqttBroker broker;
    private static String hostBefore;
    private Application app;

    @BeforeClass
    public static void serversUp() throws Exception {
        server.addMember(PHONE, PASSWORD, "演示用户", "demo");
        // Port 0 lets the system choose a free port.
        server.start(0);
        // the intercom's back end on this port too, its signalling server on 127.0.0.1:10989, with GalsaTixUtil's account
        VideoServer intercom = VideoServer.start();
        intercom.addAccount("YOUR_ACCOUNT_NO", "YOUR_ACCOUNT_NO", "YOUR_PASSWORD");
        // The intercom's handlers are added to the stub's own HTTP server, so one port serves
        // both.
        intercom.install(server.getHttpServer());
        broker = MqttBroker.start();
        // The previous value is kept so serversDown can put it back for later test classes.
        hostBefore = System.getProperty(ServerHost.KEY);
        // The app builds its server address from this property, so its requests go to the local
        // stub.
        System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void serversDown() {
        // A property that was unset before is cleared rather than left pointing at a stopped
        // server.
        if (hostBefore == null) {
            System.clearProperty(ServerHost.KEY);
        } else {
            System.setProperty(ServerHost.KEY, hostBefore);
        }
        server.stop();
        broker.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static state from test to test: each test starts on its own preferences
        Field sp = SPManager.class.getDeclaredField("manager");
        sp.setAccessible(true);
        sp.set(null, null);
        // as the user allows it when the first screen asks
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
    }

    /** The launcher activity as the system starts it. */
    MainActivity launch(Bundle pushMsg) {
        // Resolving the launch intent through the package manager also checks that the manifest
        // still names MainActivity as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        if (pushMsg != null) {
            // The Bundle goes under "pushMsg", the extra a tapped notification's message is read
            // from.
            launch.putExtra("pushMsg", pushMsg);
        }
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The screen the launcher has handed over to. */
    static LoginActivity handedOver(Activity main) {
        // MainActivity must already be finishing. getNextStartedActivity removes the intent it
        // started, and that intent is built into a LoginActivity.
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A first start: the user agrees in the privacy dialog, then the screen the launcher hands over to. */
    LoginActivity start(Bundle pushMsg) {
        MainActivity main = launch(pushMsg);
        // Works only on a first start, when the privacy dialog is the latest dialog shown.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(dialog, texts);
        System.out.println("[start] the first start asks: " + texts.toString().replaceAll("\\s+", " "));
        // Tapping the agree button finishes MainActivity and starts the next screen.
        withText(dialog, "同意").performClick();
        return handedOver(main);
    }

    /** Logs in as the demo member on the log-in screen; returns the page the container opened. */
    H5PageImpl logIn(LoginActivity login) throws Exception {
        // Waits until the container has the preset app 20190321, so the log-in does not run before
        // the app it opens is available.
        waitFor("the preset app", () -> MPaaSNebula.getInstance().getApp("20190321") != null);
        ((EditText) login.findViewById(R.id.etUserName)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // A one-element array, because the lambda below can only capture an effectively final
        // variable.
        Intent[] h5 = new Intent[1];
        waitFor("the H5 app", () -> {
            // Drains every started intent and keeps the last one for H5Activity. Intents for other
            // activities are discarded.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (H5Activity.class.getName().equals(i.getComponent().getClassName())) {
                    h5[0] = i;
                }
            }
            return h5[0] != null;
        });
        // The page comes from an activity built from the captured intent, as the system would
        // start it.
        H5PageImpl page = Robolectric.buildActivity(H5Activity.class, h5[0]).setup().get().getPage();
        // Robolectric's WebView has no engine: report the loaded page's title as a WebView does
        WebView web = page.getWebView().getView();
        // The non-greedy match takes the first title tag of the file behind the page. When there
        // is none, no title is reported.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html(page));
        if (title.find()) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        }
        return page;
    }

    static String html(H5PageImpl page) throws Exception {
        // The page's URL is a file: URI, so its HTML is read straight from disk as UTF-8.
        return new String(Files.readAllBytes(Paths.get(new URI(page.getUrl()))), StandardCharsets.UTF_8);
    }

    @Test
    public void startReachesTheLogInScreen() throws Exception {
        LoginActivity login = start(null);

        List<String> texts = show(login, "screen.png");
        // The log-in button's own text must be among the visible texts collected from the screen.
        assertTrue(texts.toString(), texts.contains(((TextView) login.findViewById(R.id.btnLogin)).getText().toString()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginFrame).getVisibility());
    }

    @Test
    public void theFirstStartAsksOnceAndDisagreeingClosesTheApp() throws Exception {
        MainActivity main = launch(null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Disagreeing finishes MainActivity and starts nothing.
        withText(dialog, "不同意").performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The dialog shows again because disagreeing stored no agreement.
        main = launch(null);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Spanned policy = (Spanned) withText(dialog, "感谢您信任").getText();
        // The policy text has two links. Each starts an activity whose "URL" extra points at a
        // protocol page on the stub.
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(dialog);
            String url = shadowOf(app).getNextStartedActivity().getStringExtra("URL");
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:" + server.getPort() + "/protocol/(userServiceProtocol|privacyPolicy)\\.html"));
        }
        withText(dialog, "同意").performClick();
        handedOver(main);

        // Once agreed, a later launch shows no dialog and hands over directly.
        handedOver(launch(null));
    }

    @Test
    public void storedAdsShowAtTheNextStartAndATappedOneReachesThePageOnce() throws Exception {
        H5PageImpl page = logIn(start(null));
        // The ad picture is a 360×640 white PNG served by the stub. The second ad entry has no
        // url.
        String picture = WeiXinShareTest.served(server, "ad", "ad.png", WeiXinShareTest.png(360, 640, Color.WHITE));
        page.getBridge().call("setADPage", "{\"projectId\":\"P1\",\"responseData\":[{\"picture\":\"" + picture
                + "\",\"playInterval\":\"3\",\"url\":\"/www/ad.html\"},{\"picture\":\"b.png\",\"playInterval\":\"5\"}]}", null);

        // not tapped: the ad hands over after its 3 seconds and the page gets nothing
        MainActivity main = launch(null);
        ImageView ad = (ImageView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the ad's picture", () -> ad.getDrawable() != null);
        // The first ad's playInterval is "3" seconds: at 2.9 s MainActivity is still showing it,
        // and at 3.0 s it has handed over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An ad that is not tapped sends no click event to the page once its message view is up.
        assertEquals(0, adEvents(messageViewInit(logIn(handedOver(main)))).size());

        // tapped: it hands over at once and the page gets the ad once
        main = launch(null);
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        page = messageViewInit(logIn(handedOver(main)));
        // The tapped ad's url reaches the page in a click_ADPage_notification event. A second
        // messageViewInit on the same page must not send it again.
        assertEquals("/www/ad.html", adEvents(page).get(0).getJSONObject("param").getJSONObject("data").getString("url"));
        assertEquals(1, adEvents(messageViewInit(page)).size());

        // Back while the ad shows leaves the app: its time ending opens nothing
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Back while the ad shows, followed by destroying the activity: the 3 s that pass
        // afterwards must start no activity.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The page says its message view is up, as it does after log-in; what the app sends on it has gone out. */
    private static H5PageImpl messageViewInit(H5PageImpl page) {
        page.getBridge().call("postNotification", "{\"name\":\"messageViewInit\"}", null);
        // The 500 ms of idling let the callbacks posted in response run, so their events are
        // already in getWebEvents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page;
    }

    /**
     * Keeps only the ad click events, in the order the page received them.
     */
    private static List<JSONObject> adEvents(H5PageImpl page) {
        List<JSONObject> sent = new ArrayList<>();
        for (JSONObject event : page.getBridge().getWebEvents()) {
            if ("click_ADPage_notification".equals(event.getString("name"))) {
                sent.add(event);
            }
        }
        return sent;
    }

    @Test
    public void logInOpensTheAppWithTheTitleBar() throws Exception {
        H5PageImpl page = logIn(start(null));

        assertTrue(page.getH5TitleBar() instanceof H5TitleViewImpl);
        assertEquals(View.VISIBLE, page.getH5TitleBar().getContentView().getVisibility());
        // The H5 app is loaded from a local file ending in /www/index.html.
        assertTrue(page.getUrl(), page.getUrl().startsWith("file:") && page.getUrl().endsWith("/www/index.html"));
        List<String> texts = show(page.getActivity(), "app.png");
        // The title comes from the HTML's title tag, which logIn reports to the WebChromeClient
        // and the title bar then shows.
        assertEquals("社区", page.getH5TitleBar().getTitle());
        assertTrue(texts.toString(), texts.contains("社区"));
        // Drops the head and all tags, then collapses whitespace, to print the page's visible
        // text.
        System.out.println("[start] the page (" + page.getUrl() + "; Robolectric's WebView draws nothing): "
                + html(page).replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
    }

    @Test
    public void aTappedNotificationsMessageReachesTheApp() throws Exception {
        Bundle pushMsg = new Bundle();
        // The push message's fields as a notification carries them. The LoginActivity must receive
        // them, and after log-in the page's params carry messageId next to appId.
        pushMsg.putString("messageId", "m-1");
        pushMsg.putString("messageType", "1");

        LoginActivity login = start(pushMsg);
        assertEquals("m-1", login.getIntent().getBundleExtra("pushMsg").getString("messageId"));
        H5PageImpl page = logIn(login);

        assertEquals("m-1", page.getParams().getString("messageId"));
        assertEquals("20190321", page.getParams().getString("appId"));
    }

    @Test
    public void logOutFromThePageReturnsToTheLogInScreen() throws Exception {
        H5PageImpl page = logIn(start(null));

        // Logging out through the bridge must start LoginActivity with isLogout set to true and
        // finish the H5 activity.
        page.getBridge().call("logout", "{}", null);

        Intent[] next = new Intent[1];
        waitFor("the log-in screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isLogout", false));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void aNetworkChangeIsSentToThePage() throws Exception {
        H5PageImpl page = logIn(start(null));

        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // events are read.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> events = page.getBridge().getWebEvents();
        // The network event must be the last event sent to the page, with resultCode "1".
        JSONObject last = events.get(events.size() - 1);
        assertEquals("network_status_changed", last.getString("name"));
        assertEquals("1", last.getJSONObject("param").getJSONObject("data").getString("resultCode"));
    }

    /** Prints the texts of the screen's visible views and draws the screen into target/start/&lt;png&gt;. */
    static List<String> show(Activity activity, String png) throws Exception {
        // a frame passes: the pending layout is done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("[start] " + activity.getClass().getSimpleName() + ": " + texts);
        // The bitmap takes the decor view's laid-out size. A zero size would make createBitmap
        // throw, which is why a frame is idled first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in; mkdirs creates the
        // folder when it is missing.
        File file = new File("target/start", png);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] drawn to " + file.getAbsolutePath());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view and its whole subtree are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView contributes its hint instead, so empty input fields are listed by
            // their prompt.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text view whose text starts with that text. */
    static TextView withText(View view, String text) {
        // Depth-first search in child order: the first TextView whose text starts with the prefix
        // wins. Null is returned when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 s, idling the main looper before each check so that
        // posted callbacks and network responses can land. The condition is checked before the
        // deadline, so one last check runs after the time is up.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }
}
