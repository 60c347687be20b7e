package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.app.Activity;
import android.content.Intent;

import com.kingold.community.stub.BackendServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BindWechatActivityTest extends BackendScreenTest {

    private static final String PHONE = "13600000004";

    @Test
    public void aNewWechatUserBindsAPhoneNumberAndIsLoggedIn() throws Exception {
        backend.addWechatUser("wx-code-1", "union-1", "微信用户", "http://img/1.png", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("appId", APP_ID)).setup().get();
        // What the WeChat callback hands the log-in screen after the user authorised it.
        app.sendBroadcast(new Intent("com.kingold.community.ACTION_WEIXIN_LOGIN").putExtra("weChatCode", "wx-code-1"));
        waitUntil("bind screen started", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindWechatActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("union-1", ((User) started.intent.getSerializableExtra("user")).getUnionId());

        BindWechatActivity bind = Robolectric.buildActivity(BindWechatActivity.class, started.intent).setup().get();
        click(bind, R.id.btnSubmit);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.etUserName, PHONE);
        click(bind, R.id.btnSubmit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.btnGetSecurityCode);
        waitUntil("code sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.etSecurityCode, backend.getSmsCode(PHONE));
        click(bind, R.id.btnSubmit);
        waitUntil("bound", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(APP_ID, waitForH5App().getStringExtra("appId"));
        BackendServer.Member member = backend.getMember(PHONE);
        assertEquals("union-1", member.unionID);
        assertEquals(backend.getToken(PHONE), SPManager.getInstance(app).get("token", ""));
        assertEquals(member.id, UserDao.getInstance().getUserByAccount(PHONE).getUserId());
    }
}
