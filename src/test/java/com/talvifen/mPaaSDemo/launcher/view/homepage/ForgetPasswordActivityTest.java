package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.content.Intent;

import com.talvifen.mPaaSDemo.launcher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends BackendScreenTest {

    private static final String PHONE = "13700000003";

    private LoginActivity login;

    private ForgetPasswordActivity openReset() throws Exception {
        backend.addMember(PHONE, "oldpass11", "王五", "wu");
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("appId", APP_ID)).setup().get();
        click(login, R.id.tvForgetPassword);
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.etUserName, PHONE);
        click(reset, R.id.btnGetSecurityCode);
        waitUntil("code sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return reset;
    }

    private static void submitExpecting(ForgetPasswordActivity reset, String toast) {
        click(reset, R.id.btnSubmit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormIsCheckedAndAWrongCodeIsRefused() throws Exception {
        ForgetPasswordActivity reset = openReset();

        submitExpecting(reset, "请输入验证码");
        type(reset, R.id.etSecurityCode, "000000".equals(backend.getSmsCode(PHONE)) ? "000001" : "000000");
        submitExpecting(reset, "请输入新密码");
        for (String bad : new String[]{"abc12", "abcdefgh123456789", "12345678"}) {
            type(reset, R.id.etPassword, bad);
            submitExpecting(reset, "新密码须为6-16位，且不能全为数字");
        }
        type(reset, R.id.etPassword, "newpass22");
        submitExpecting(reset, "请再次输入新密码");
        type(reset, R.id.etPasswordAgain, "newpass23");
        submitExpecting(reset, "两次输入的密码不一致");

        type(reset, R.id.etPasswordAgain, "newpass22");
        click(reset, R.id.btnSubmit);
        waitUntil("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!reset.isFinishing());
    }

    @Test
    public void theNewPasswordLogsInAfterwards() throws Exception {
        ForgetPasswordActivity reset = openReset();
        type(reset, R.id.etSecurityCode, backend.getSmsCode(PHONE));
        type(reset, R.id.etPassword, "newpass22");
        type(reset, R.id.etPasswordAgain, "newpass22");
        click(reset, R.id.btnSubmit);
        waitUntil("password changed", reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etUserName, PHONE);
        type(login, R.id.etPassword, "oldpass11");
        click(login, R.id.btnLogin);
        waitUntil("old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.etPassword, "newpass22");
        click(login, R.id.btnLogin);
        assertEquals(APP_ID, waitForH5App().getStringExtra("appId"));
    }
}
