/*
 * Drives the app's WeChat log-in under Robolectric. Each test builds LoginActivity after
 * WeChatTestSupport has reset the app's static state and started a BackendServer. It then clicks
 * the WeChat button, or hands WXEntryActivity a SendAuth.Resp through the SDK channel, and checks
 * toasts, started activities, the saved token and the current user. Several checks wait with
 * awaitStarted or await because back-end answers arrive on other threads.
 */
package com.kingold.community.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.kingold.community.stub.BackendServer;
import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.view.homepage.BindWechatActivity;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;
import com.talvifen.mPaaSDemo.wxapi.WeiXinUtil;
import com.alipay.mobile.nebulacore.H5Activity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.kingold.community.wxapi.WeChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat log-in from the log-in screen: WeChat not installed, and the login code WeChat hands the
 * app's WXEntryActivity, which the log-in screen takes to the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class WXEntryActivityTest {
    private WeChatTestSupport weChat;
    private BackendServer backend;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Must come first: its constructor clears singletons left by an earlier test, so
        // preferences, the HTTP service and the current user start fresh.
        weChat = new WeChatTestSupport();
        // Sets the server host property to this backend's port; tearDown restores the old value,
        // so it has to run after each test.
        backend = weChat.startBackend();
        // The appId extra is what the H5 app is later opened with, as the bound-member test checks
        // on the H5Activity intent.
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(weChat.app, LoginActivity.class).putExtra("appId", WeChatTestSupport.APP_ID)).setup().get();
    }

    @After
    public void tearDown() {
        weChat.stopBackend();
    }

    /**
     * A successful auth response: errCode keeps its default, and code is taken as given, which may
     * be null, as the refusal test uses.
     */
    private static SendAuth.Resp authorised(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk_1";
        return resp;
    }

    @Test
    public void weChatButtonWithoutWeChatAsksToInstallIt() {
        // No WeChat package is installed on the test device, so the click ends in a toast instead
        // of an intent to WeChat.
        assertTrue(login.findViewById(R.id.btnLoginWeiXin).performClick());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withWeChatTheButtonAsksWeChatForALoginCode() throws Exception {
        // Registers com.tencent.mm signed with the certificate the SDK checks, so the SDK sends
        // the request instead of refusing.
        weChat.installWeChat();
        assertTrue(login.findViewById(R.id.btnLoginWeiXin).performClick());

        Intent toWeChat = weChat.awaitStarted(MMessageActV2.MM_MSG_ENTRY_CLASS_NAME);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilding the request from the extras checks what the app asked for, not only that
        // WeChat was started.
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("wechat_sdk_"));
    }

    @Test
    public void loginCodeOfABoundMemberLogsInAndOpensTheH5App() throws Exception {
        // The member's unionID equals the WeChat user's union id, which is what ties code
        // wx-code-7 to this existing member.
        backend.addMember("13700000001", "secret88", "李四", "si").unionID = "union-7";
        backend.addWechatUser("wx-code-7", "union-7", "微信李四", "http://img/7.png", "1");

        WXEntryActivity entry = weChat.deliverFromWeChat(WXEntryActivity.class, authorised("wx-code-7"));
        // The entry activity finishes itself right after handing the code on.
        assertTrue(entry.isFinishing());

        // awaitStarted rather than nextStarted, because H5Activity starts only after the back-end
        // call answers on another thread.
        Intent h5 = weChat.awaitStarted(H5Activity.class.getName());
        assertEquals(WeChatTestSupport.APP_ID, h5.getStringExtra("appId"));
        // The token saved in preferences must be the one the back end issued for this member, and
        // the current user must be that member.
        assertEquals(backend.getToken("13700000001"), SPManager.getInstance(weChat.app).get("token", ""));
        assertEquals(backend.getMember("13700000001").id, MockLauncherApplicationAgent.getCurrentUser().getUserId());
    }

    @Test
    public void loginCodeOfANewWeChatUserLeadsToBinding() throws Exception {
        // There is no member with union-8, so the back end finds no bound member and the app goes
        // to binding.
        backend.addWechatUser("wx-code-8", "union-8", "微信新人", "http://img/8.png", "2");

        weChat.deliverFromWeChat(WXEntryActivity.class, authorised("wx-code-8"));

        Intent bind = weChat.awaitStarted(BindWechatActivity.class.getName());
        User user = (User) bind.getSerializableExtra("user");
        assertEquals("union-8", user.getUnionId());
        assertEquals("微信新人", user.getNickname());
        // Binding comes before any log-in, so no token may be saved yet.
        assertEquals("", SPManager.getInstance(weChat.app).get("token", ""));
    }

    @Test
    public void refusedLoginOrAFailedCodeIsALoginFailure() throws Exception {
        // A denial carries a null code, and the toast is checked at once, so this path makes no
        // back-end call.
        SendAuth.Resp refused = authorised(null);
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weChat.deliverFromWeChat(WXEntryActivity.class, refused);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        // a code the back end does not know (used, expired)
        weChat.deliverFromWeChat(WXEntryActivity.class, authorised("wx-code-unknown"));
        // This code does reach the back end; its failure comes back asynchronously, hence await
        // instead of a direct assertion.
        await(() -> "微信授权失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPManager.getInstance(weChat.app).get("token", ""));
    }

    @Test
    public void anIntentNotFromWeChatIsIgnored() throws Exception {
        // Carries the extras of a delivery but is built by hand instead of being sent through
        // MMessageActV2.send.
        Intent forged = new Intent(weChat.app, WXEntryActivity.class);
        Bundle bundle = new Bundle();
        authorised("wx-code-9").toBundle(bundle);
        forged.putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", new byte[16]);
        // Counted beforehand, so toasts from setUp or earlier do not affect the final comparison.
        int toasts = ShadowToast.shownToastCount();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, forged).setup().get();
        WeChatTestSupport.idle();

        assertTrue(entry.isFinishing());
        // No login broadcast may have been sent for this intent, even though the entry activity
        // still finishes.
        for (Intent sent : shadowOf(weChat.app).getBroadcastIntents()) {
            assertNotEquals(WeiXinUtil.ACTION_WEIXIN_LOGIN, sent.getAction());
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
