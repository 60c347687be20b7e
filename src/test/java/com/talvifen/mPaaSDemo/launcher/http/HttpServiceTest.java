/*
 * Tests HttpService.executeHttp against a JDK HttpServer on a free loopback port. The server
 * records the request's token header and answers with the status and body the test chose. Before
 * each test the HttpService singleton field is cleared by reflection. requestSmsCode then points a
 * copy of the service's Retrofit at the server, sends the security-code request, and pumps the
 * main looper until onSuccess or onError has run. Each test then asserts on what the listener
 * captured.
 */
package com.talvifen.mPaaSDemo.launcher.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.talvifen.mPaaSDemo.launcher.http.service.HttpCommonServiceRx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpService.executeHttp as the screens call it (a BaseModel reply, asynchronously), against a
 * server on 127.0.0.1 that answers the SMS-code request with a set status and body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class HttpServiceTest {

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, and tokenSent the other
     * way round, hence volatile.
     */
    private volatile int status;
    private volatile String body;
    private volatile String tokenSent;

    /**
     * Filled by the listener and reset by requestSmsCode, so a second request in the same test
     * never sees values left by the first.
     */
    private BaseModel success;
    private BaseModel inBackground;
    private EbeiErrorCode error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        // Nulls the static mHttpService field before each test, so an instance left by an earlier
        // test is not reused through getInstance.
        Field instance = HttpService.class.getDeclaredField("mHttpService");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system choose a free port, which requestSmsCode reads back from
        // getAddress; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, including the /community/ request, and each
        // exchange overwrites tokenSent with the header it carried.
        server.createContext("/", exchange -> {
            tokenSent = exchange.getRequestHeaders().getFirst("token");
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the UTF-8 byte count. For the 401 test's empty body it is 0,
            // which the JDK server treats as a chunked reply of any length, here ending with no
            // bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges, so the next test can bind its own
        // server.
        server.stop(0);
    }

    private void requestSmsCode(int httpStatus, String replyBody) throws Exception {
        status = httpStatus;
        body = replyBody;
        success = inBackground = null;
        error = null;
        done = false;
        Context context = RuntimeEnvironment.getApplication();
        HttpService httpService = HttpService.getInstance();
        // newBuilder keeps the app's Retrofit setup and only replaces the base URL, which must end
        // in "/" for Retrofit to resolve the service's relative path under /community/.
        HttpCommonServiceRx service = httpService.getRxGsonRetrofit().newBuilder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/community/").build()
                .create(HttpCommonServiceRx.class);
        httpService.executeHttp(context, service.getSecurityCode(Collections.singletonMap("mobiles", "13800000001")),
                new HttpListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel result) {
                        success = result;
                        done = true;
                    }

                    @Override
                    public void onError(EbeiErrorCode errorCode) {
                        error = errorCode;
                        done = true;
                    }

                    @Override
                    public void onDoInBackground(BaseModel result) {
                        inBackground = result;
                    }
                }, BaseModel.class, false);
        // Polls for up to 10 s. Idling the main looper lets callbacks posted there run, and the 10
        // ms sleep gives the network thread time to progress. If the deadline passes first, the
        // assertion fails with "no answer".
        for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done);
    }

    @Test
    public void successCarriesTheTokenAndGivesTheModel() throws Exception {
        // The stored token "t-1" is expected to reach the server as the request's token header.
        SPManager.getInstance(RuntimeEnvironment.getApplication()).put("token", "t-1");

        requestSmsCode(200, "{\"status\":\"200\",\"message\":\"发送成功\"}");

        assertNull(error);
        assertEquals("200", success.getStatus());
        // Both the background callback and onSuccess must have received a model whose status is
        // "200".
        assertEquals("200", inBackground.getStatus());
        assertEquals("t-1", tokenSent);
    }

    @Test
    public void statusOtherThan200IsAnErrorWithTheMessageOrTheModel() throws Exception {
        // HTTP 200 with a body status of "500" still counts as an error, and the body's message
        // becomes the error message.
        requestSmsCode(200, "{\"status\":\"500\",\"message\":\"发送太频繁\"}");
        assertNull(success);
        assertEquals("发送太频繁", error.getErrorMsg());

        // Without a message the same reply is expected as error code -4, with the parsed model
        // attached as the error's result.
        requestSmsCode(200, "{\"status\":\"500\"}");
        assertNull(success);
        assertEquals(-4, error.getErrorCode());
        assertEquals("500", ((BaseModel) error.getResult()).getStatus());
    }

    @Test
    public void httpErrorGivesTheStatusAndTheServersDescription() throws Exception {
        // On HTTP 503 the error code is the HTTP status and the message comes from
        // error_description, not from the error field.
        requestSmsCode(503, "{\"error\":\"busy\",\"error_description\":\"服务繁忙\"}");

        assertNull(success);
        assertEquals(503, error.getErrorCode());
        assertEquals("服务繁忙", error.getErrorMsg());
    }

    @Test
    public void unauthorizedIsTheInvalidTokenErrorAndAsksToLogInAgain() throws Exception {
        // A plain Activity is built and resumed before the request; the 401 is then expected to
        // end in a showing dialog.
        Robolectric.buildActivity(Activity.class).setup();

        requestSmsCode(401, "");
        // One more idle runs work posted after the error callback, so the dialog check sees it.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(success);
        assertEquals(-100, error.getErrorCode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
