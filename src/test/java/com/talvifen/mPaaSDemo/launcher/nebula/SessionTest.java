/*
 * Checks the session actions the community page can call once a member has logged in against a
 * local BackendServer. Before each test, setup starts the server on a free port and points
 * ServerHost.KEY at it. It then registers one member, resets the user statics and logs in through
 * PublicUtil.doLoginApp, waiting for the success callback before opening the page. Each test calls
 * one action, using opener.call for an immediate answer or callAndWait for one that arrives later.
 * It then compares the answer with the server's member record, the local user database and
 * SPManager preferences. Tear-down puts back the earlier ServerHost.KEY value and stops the
 * server.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.galsatix.media.library.server.ServerHost;
import com.kingold.community.stub.BackendServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.AESOperator;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The session actions of a user logged in against the back-end stand-in, as the log-in screen does
 * (PublicUtil.doLoginApp), then on the community page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class SessionTest {
    /**
     * Used both as the log-in account and as the key for the server's member record and token.
     */
    private static final String PHONE = "13800000001";
    /**
     * Opened only at the end of setup, after the log-in has stored the user the page's actions
     * read.
     */
    private final H5PageOpener opener = new H5PageOpener();
    private final BackendServer server = new BackendServer();
    /**
     * The value System.setProperty returned, which is null when the property was unset; stopServer
     * uses it to put things back as they were.
     */
    private String hostBefore;
    private Application app;

    @Before
    public void logInAndOpenThePage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, which is read back with getPort for the host
        // property.
        server.start(0);
        // Must be set before the log-in, so that its HTTP requests reach this server.
        hostBefore = System.setProperty(ServerHost.KEY, "127.0.0.1:" + server.getPort());
        // The member must exist before doLoginApp runs; the nickname and full name given here come
        // back from getUserInfo.
        server.addMember(PHONE, "secret1", "张三", "三哥");
        // Runs before the log-in, so that the database helper and user cache are rebuilt for this
        // log-in rather than carried over from the previous test.
        newProcess();
        // A one-element array, because the anonymous listener cannot assign a local variable but
        // can change the array's contents.
        final boolean[] done = {false};
        PublicUtil.doLoginApp(app, PHONE, "secret1", new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                done[0] = true;
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                // A failed log-in fails the test with the server's message instead of letting
                // waitFor run until its timeout.
                throw new AssertionError(errorCode.getErrorMsg());
            }
        });
        // Polls until onSuccess has run; opening the page before this point would show it with no
        // logged-in user.
        H5PageOpener.waitFor("log-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        opener.open();
    }

    @After
    public void stopServer() {
        // Null means the property was unset before the test, and System.setProperty rejects a null
        // value, so the property is cleared instead.
        if (hostBefore == null) {
            System.clearProperty(ServerHost.KEY);
        } else {
            System.setProperty(ServerHost.KEY, hostBefore);
        }
        server.stop();
    }

    /** The user statics as a new process has them (Robolectric keeps statics from test to test). */
    private static void newProcess() throws Exception {
        // Uses reflection, so the names must match the declared fields exactly; a renamed field
        // makes getDeclaredField throw and every test fail in setup.
        setStatic(CommonDBHelper.class, "mContext", null);
        setStatic(CommonDBHelper.class, "daoManager", new ArrayList<DBChangeInterface>());
        setStatic(CommonDBHelper.class, "DBHelper", null);
        setStatic(CommonDBHelper.class, "DB_NAME", "");
        setStatic(UserDao.class, "mUserDao", null);
        setStatic(MockLauncherApplicationAgent.class, "mUser", null);
        setStatic(MockLauncherApplicationAgent.class, "mUserAccount", null);
    }

    /**
     * A null receiver in field.set works because only static fields are passed in; setAccessible
     * lets private fields be written.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void getUserInfoGivesTheLoggedInMember() {
        // The answer comes back synchronously, and with null params the action reads everything
        // from the stored user.
        JSONObject info = opener.call("getUserInfo", null);

        assertEquals(server.getMember(PHONE).id, info.getString("memberId"));
        assertEquals(PHONE, info.getString("userAccount"));
        assertEquals(PHONE, info.getString("phoneNumber"));
        // The token is the one the server issued at the setup log-in.
        assertEquals(server.getToken(PHONE), info.getString("token"));
        assertEquals("三哥", info.getString("nickname"));
        assertEquals("张三", info.getString("fullName"));
        assertEquals("0", info.getString("isAuthUser"));
        // The password is handed over as the device keeps it.
        assertEquals("secret1", AESOperator.getInstance().decrypt(info.getString("password")));
    }

    @Test
    public void refreshTokenLogsInAgainUntilThePasswordChangesElsewhere() throws Exception {
        // The token from the setup log-in, kept so it can be compared with the one refreshToken
        // gets.
        String oldToken = server.getToken(PHONE);

        // callAndWait is needed because refreshToken answers only after its own log-in request
        // returns.
        JSONObject answer = opener.callAndWait("refreshToken", null);

        assertEquals("0", answer.getString("resultCode"));
        String newToken = server.getToken(PHONE);
        // refreshToken logs in again with the stored password, so the server issues a new token,
        // which also reaches the answer and the "token" preference.
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, answer.getJSONObject("data").getString("token"));
        assertEquals(newToken, SPManager.getInstance(app).get("token", ""));

        // The server keeps an MD5 of the password, so this change makes the device's stored
        // "secret1" fail the next log-in, which gives resultCode "-1" with a message.
        server.getMember(PHONE).password = BackendServer.md5("changed");
        answer = opener.callAndWait("refreshToken", null);

        assertEquals("-1", answer.getString("resultCode"));
        assertTrue(answer.getString("msg").length() > 0);
    }

    @Test
    public void changeUserInfoStoresThePagesPasswordAsLogInDoes() throws Exception {
        // The page passes the new password in plain text; the action answers "1", where
        // refreshToken answers "0" on success.
        JSONObject answer = opener.callAndWait("changeUserInfo", "{\"password\":\"secret2\"}");

        assertEquals("1", answer.getString("resultCode"));
        // The stored password is encrypted with AESOperator, the same form the log-in writes, so
        // decrypting it gives back the page's plain text.
        assertEquals("secret2", AESOperator.getInstance().decrypt(UserDao.getInstance().getUserByAccount(PHONE).getPassword()));
        // The page changed it on the back end too: refreshToken logs in with the new one.
        server.getMember(PHONE).password = BackendServer.md5("secret2");
        assertEquals("0", opener.callAndWait("refreshToken", null).getString("resultCode"));
    }

    @Test
    public void logoutMarksTheUserAndReturnsToTheLogInScreen() throws Exception {
        // logout gives no synchronous answer; leaving the page happens afterwards, so the test
        // waits for it.
        assertNull(opener.call("logout", null));
        H5PageOpener.waitFor("the log-in screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return opener.controller.get().isFinishing();
            }
        });

        // The next started activity must be the log-in screen, carrying isLogout=true and the
        // page's app id.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogout", false));
        assertEquals(H5PageOpener.APP_ID, login.getStringExtra("appId"));
        // Logging out sets the stored user's login status to "0" and sets the offline-login flag.
        assertEquals("0", UserDao.getInstance().getUserByAccount(PHONE).getLoginStatus());
        assertTrue(SPManager.getInstance(app).get("isLoginOffline", false));
    }

    @Test
    public void homepageExitClosesThePageWithoutAnAnswer() {
        // Set to false first, so that the check at the end shows the action itself set the flag.
        SPManager.getInstance(app).put("isAPPExit", false);

        assertNull(opener.call("homepageExit", null));

        // No waiting is needed here, because the action finishes the activity before call returns.
        assertTrue(opener.controller.get().isFinishing());
        assertTrue(SPManager.getInstance(app).get("isAPPExit", false));
    }
}
