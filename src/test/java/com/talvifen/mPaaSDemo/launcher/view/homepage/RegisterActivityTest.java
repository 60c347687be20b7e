/*
 * Checks the registration screen opened from the log-in screen's register button. One test watches
 * the SMS countdown and walks the local form checks in their order, ending with no member created.
 * Another registers, hands the OK result back to the log-in screen, and checks the H5 app opens,
 * the member and local user match, and the registration password is the one restored on a later
 * start. The third clicks the two links in the policy checkbox and checks which protocol page each
 * opens in `WebviewActivity`.
 */
package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.view.WebviewActivity;
import com.kingold.community.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends BackendScreenTest {

    private static final String PHONE = "13900000002";

    /**
     * Kept from `openRegister`, so `registeringLogsIn` can hand the register result back to it.
     */
    private LoginActivity login;

    /**
     * The register screen is built from the intent the log-in screen started, the same one its
     * result later answers.
     */
    private RegisterActivity openRegister() {
        login = startLogin();
        click(login, R.id.btnRegister);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Leaves the back end holding a code for this phone, read back later with `getSmsCode`.
     */
    private void requestCode(RegisterActivity register) throws Exception {
        type(register, R.id.etUserName, PHONE);
        click(register, R.id.btnGetSecurityCode);
        waitUntil("code sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodeCountsDownAndTheFormIsChecked() throws Exception {
        RegisterActivity register = openRegister();
        TextView getCode = register.findViewById(R.id.btnGetSecurityCode);
        click(register, R.id.btnGetSecurityCode);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        requestCode(register);
        // Right after sending, the label reads 120 or 119 seconds, since a tick may already have
        // passed; after 3 more seconds it reads 117 or 116.
        assertTrue(getCode.getText().toString().matches("1(20|19)\\(s\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(getCode.getText().toString().matches("11[6-7]\\(s\\)"));

        submitExpecting(register, "请输入验证码");
        type(register, R.id.etSecurityCode, backend.getSmsCode(PHONE));
        submitExpecting(register, "请输入姓名");
        type(register, R.id.etFullName, "李四");
        submitExpecting(register, "请输入昵称");
        type(register, R.id.etNickName, "si");
        submitExpecting(register, "请输入密码");
        type(register, R.id.etPassword, "abc12");
        submitExpecting(register, "密码至少6位，且不能全为数字");
        type(register, R.id.etPassword, "12345678");
        submitExpecting(register, "密码至少6位，且不能全为数字");
        type(register, R.id.etPassword, "abc12345");
        submitExpecting(register, "请先阅读用户协议和隐私政策");

        // Idling 120 s runs the countdown out and the label returns to its initial text. No member
        // exists, since no submit got past the local checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("获取验证码", getCode.getText().toString());
        assertNull(backend.getMember(PHONE));
    }

    @Test
    public void registeringLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        requestCode(register);
        type(register, R.id.etSecurityCode, backend.getSmsCode(PHONE));
        type(register, R.id.etFullName, "李四");
        type(register, R.id.etNickName, "si");
        type(register, R.id.etPassword, "abc12345");
        ((CheckBox) register.findViewById(R.id.ck_policy)).setChecked(true);
        click(register, R.id.btnSubmit);

        waitUntil("registered", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result is fed to the intent the log-in screen started for a result, the register
        // screen's, so it carries on as after a log-in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(APP_ID, waitForH5App().getStringExtra("appId"));

        BackendServer.Member member = backend.getMember(PHONE);
        assertEquals(member.id, UserDao.getInstance().getUserByAccount(PHONE).getUserId());
        // The back end stores an MD5 of the password; it is polled because it may only be set
        // after the H5 app has opened.
        waitUntil("password completed", () -> BackendServer.md5("abc12345").equals(member.password));
        assertEquals("si", member.nickname);

        // With "remember password" ticked, the next start shows the password given at registration.
        SPManager.getInstance(app).put("isRememberPwd", true);
        // Preferences survive, so the next log-in screen fills the password from what registration
        // stored.
        newProcess();
        assertEquals("abc12345", ((EditText) startLogin().findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void policyLinksOpenTheProtocolPagesInWebviewActivity() {
        RegisterActivity register = openRegister();
        CheckBox policy = register.findViewById(R.id.ck_policy);
        Spanned text = (Spanned) policy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // `getSpans` makes no promise about order, so the links are sorted by where they start;
        // the user agreement link comes first, the privacy policy second.
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        assertEquals("用户协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The protocol pages are served by the local back end, so the expected URLs carry its
        // port.
        String base = "http://127.0.0.1:" + backend.getPort() + "/protocol/";

        for (int i = 0; i < 2; i++) {
            links[i].onClick(policy);
            Intent page = shadowOf(register).getNextStartedActivity();
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
            WebView webView = web.findViewById(R.id.webview);
            // The shadow WebView records the URL it was asked to load, which is compared here.
            assertEquals(base + (i == 0 ? "userServiceProtocol.html" : "privacyPolicy.html"), shadowOf(webView).getLastLoadedUrl());
        }
    }
}
