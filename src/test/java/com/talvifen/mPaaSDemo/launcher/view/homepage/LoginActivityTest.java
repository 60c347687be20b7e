package com.talvifen.mPaaSDemo.launcher.view.homepage;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends BackendScreenTest {

    private static final String PHONE = "13800000001";

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("appId", APP_ID)).setup().get();
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsItsMessage() throws Exception {
        backend.addMember(PHONE, "secret88", "张三", "san");
        LoginActivity login = start();

        click(login, R.id.btnLogin);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etUserName, PHONE);
        click(login, R.id.btnLogin);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "secret89");
        click(login, R.id.btnLogin);
        waitUntil("login refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPManager.getInstance(app).get("token", ""));
    }

    @Test
    public void successStoresTheUserAndTokenAndOpensTheH5App() throws Exception {
        backend.addMember(PHONE, "secret88", "张三", "san");
        LoginActivity login = start();

        type(login, R.id.etUserName, PHONE);
        type(login, R.id.etPassword, "secret88");
        click(login, R.id.btnLogin);
        Intent h5 = waitForH5App();

        assertEquals(APP_ID, h5.getStringExtra("appId"));
        assertEquals(backend.getToken(PHONE), SPManager.getInstance(app).get("token", ""));
        assertTrue(app.getDatabasePath(PHONE + "_ebei.db").exists());
        User stored = UserDao.getInstance().getUserByAccount(PHONE);
        assertEquals(backend.getMember(PHONE).id, stored.getUserId());
        assertEquals("1", stored.getLoginStatus());
    }

    @Test
    public void rememberedPasswordAndAccountArePrefilledOnTheNextStart() throws Exception {
        backend.addMember(PHONE, "secret88", "张三", "san");
        LoginActivity login = start();
        type(login, R.id.etUserName, PHONE);
        type(login, R.id.etPassword, "secret88");
        ((CheckBox) login.findViewById(R.id.checkRemember)).setChecked(true);
        click(login, R.id.btnLogin);
        waitForH5App();

        newProcess();
        LoginActivity next = start();

        assertEquals(PHONE, ((EditText) next.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("secret88", ((EditText) next.findViewById(R.id.etPassword)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkRemember)).isChecked());
    }
}
