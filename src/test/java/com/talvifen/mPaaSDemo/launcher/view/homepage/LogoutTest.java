package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.alipay.mobile.nebulacore.H5Activity;
import com.alipay.mobile.nebulacore.H5BridgeImpl;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushReceiverXiaomi;
import com.talvifen.mPaaSDemo.launcher.push.xiaomi.PushUtils;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the session: log-out from the H5 app, the token-expired dialog, the "logged in on another
 * client" notice. Each ends on the log-in screen started by PublicUtil.doLogout.
 */
public class LogoutTest extends BackendScreenTest {

    private static final String PHONE = "13500000005";
    private String memberId;

    /** Logs in with the password and opens the H5 app; MiPush's registration binds the device at the stand-in. */
    private H5Activity logIn() throws Exception {
        memberId = backend.addMember(PHONE, "secret88", "赵六", "liu").id;
        // The push receiver as the manifest of the push area declares it.
        app.registerReceiver(new PushReceiverXiaomi(), new IntentFilter(PushMessageReceiver.ACTION_RECEIVE_MESSAGE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("appId", APP_ID)).setup().get();
        type(login, R.id.etUserName, PHONE);
        type(login, R.id.etPassword, "secret88");
        click(login, R.id.btnLogin);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, waitForH5App()).setup().get();
        waitUntil("device bound", () -> !backend.getBoundDevices(memberId).isEmpty());
        return h5;
    }

    private Intent waitForLoginScreen() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil("log-in screen started", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        assertTrue(started[0].getBooleanExtra("isLogout", false));
        assertEquals(APP_ID, started[0].getStringExtra("appId"));
        return started[0];
    }

    @Test
    public void logoutFromTheH5AppMarksTheUserUnbindsPushAndReturnsToLogIn() throws Exception {
        H5Activity h5 = logIn();

        ((H5BridgeImpl) h5.getPage().getBridge()).call("logout", "{}", null);
        waitForLoginScreen();

        waitUntil("device unbound", () -> backend.getBoundDevices(memberId).isEmpty());
        assertEquals("0", UserDao.getInstance().getUserByAccount(PHONE).getLoginStatus());
        assertTrue(SPManager.getInstance(app).get("isLoginOffline", false));
        assertTrue(h5.isFinishing());
    }

    private static List<Dialog> tokenDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(com.kingold.community.R.id.tv_message);
            if (message != null && "登录已失效，请重新登录".equals(message.getText().toString())) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void anExpiredTokenAsksToLogInAgainAndLogsOut() throws Exception {
        H5Activity h5 = logIn();
        backend.expireToken(backend.getToken(PHONE));

        // a call the app makes with the token: binding push when the app comes back to the foreground
        PushUtils.sendMyStateUrl(app, "0");
        waitUntil("token dialog", () -> tokenDialogs().size() == 1);
        Dialog dialog = tokenDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(com.kingold.community.R.id.btn_ok).performClick());
        Intent again = waitForLoginScreen();
        Robolectric.buildActivity(LoginActivity.class, again).setup();
        // the log-out's own push unbind answers 401 too: no second dialog over the new log-in screen
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(1, tokenDialogs().size());
        assertFalse(dialog.isShowing());
        assertFalse(SPManager.getInstance(app).get("tokenValidDialog", false));
        assertEquals("0", UserDao.getInstance().getUserByAccount(PHONE).getLoginStatus());
        assertTrue(h5.isFinishing());
    }

    @Test
    public void loggedInOnAnotherClientNoticeLogsOut() throws Exception {
        SPManager.getInstance(app).put("isLoginOfflineRemind", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("appId", APP_ID)).setup().get();
        idle();

        CommonAlertDialogFragment notice = (CommonAlertDialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("CommonDialogFragment");
        assertTrue(notice.isShowing());
        assertEquals("您的账号已在其他客户端登录，请重新登录", notice.getMessage());
        assertTrue(notice.getDialog().findViewById(com.kingold.community.R.id.btn_ok).performClick());
        waitForLoginScreen();
        assertTrue(login.isFinishing());
        assertTrue(SPManager.getInstance(app).get("isLoginOfflineRemind", false));
    }
}
