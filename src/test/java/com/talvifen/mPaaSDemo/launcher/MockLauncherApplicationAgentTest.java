/*
 * Checks that the current user survives an account switch and a simulated process restart, with
 * each account having its own SQLite file. `login` sets the user on MockLauncherApplicationAgent
 * and then writes it through insertOrUpdate. `freshStart` clears the static fields of the agent,
 * CommonDBHelper and UserDao by reflection while the preferences and database files stay. After
 * that, getCurrentUser, getUserAccount and getDbName must be rebuilt from what was stored.
 */
package com.talvifen.mPaaSDemo.launcher;

import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.domain.User;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The current user across an account switch and a fresh start, on the per-account SQLite files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class MockLauncherApplicationAgentTest {

    /**
     * Returns the stored user, so a test can change it and call insertOrUpdate again on the same
     * account's database.
     */
    private static User login(String userId, String account, String name) {
        User user = new User();
        user.setUserId(userId);
        user.setUserAccount(account);
        user.setUserName(name);
        user.setPassword("cipher");
        user.setLoginStatus("1");
        // As the log-in screens do: switch to the account, then store its user.
        MockLauncherApplicationAgent.setUser(user);
        user.insertOrUpdate();
        return user;
    }

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps static state from test to test; each test starts as a new process.
        setStatic(CommonDBHelper.class, "mContext", null);
        freshStart();
    }

    /**
     * What a new process has: preferences and database files, but no static state.
     */
    private static void freshStart() throws Exception {
        Field helper = CommonDBHelper.class.getDeclaredField("DBHelper");
        helper.setAccessible(true);
        // Closes the open helper before dropping the reference, so no connection to the old
        // account's file stays open when a new helper is created.
        if (helper.get(null) != null) {
            ((CommonDBHelper) helper.get(null)).close();
        }
        setStatic(CommonDBHelper.class, "daoManager", new ArrayList<DBChangeInterface>());
        setStatic(MockLauncherApplicationAgent.class, "mUser", null);
        setStatic(MockLauncherApplicationAgent.class, "mUserAccount", null);
        setStatic(CommonDBHelper.class, "DBHelper", null);
        // Reset together with DBHelper, daoManager and mUserDao, so the next database access
        // chooses the file name from scratch.
        setStatic(CommonDBHelper.class, "DB_NAME", "");
        setStatic(UserDao.class, "mUserDao", null);
    }

    /**
     * Reflectively writes a private static field. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, which fails the test rather than silently skipping the reset.
     */
    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void accountSwitchAndFreshStartKeepTheLastLoggedInUser() throws Exception {
        login("1", "13800000001", "first");
        login("2", "13800000002", "second");

        // The database name is the account followed by "_ebei.db". Switching accounts leaves the
        // first account's file on disk.
        assertEquals("13800000002_ebei.db", CommonDBHelper.getDbName());
        assertEquals("second", MockLauncherApplicationAgent.getCurrentUser().getUserName());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("13800000001_ebei.db").exists());

        freshStart();
        // With every static cleared, the current user can only come back from what was persisted,
        // here user 2 and the database of account 13800000002.
        User restored = MockLauncherApplicationAgent.getCurrentUser();

        assertEquals("2", restored.getUserId());
        assertEquals("second", restored.getUserName());
        assertEquals("13800000002", MockLauncherApplicationAgent.getUserAccount());
        assertEquals("13800000002_ebei.db", CommonDBHelper.getDbName());
    }

    @Test
    public void insertOrUpdateKeepsOneRowPerUserAndLogoutMarkSurvivesAFreshStart() throws Exception {
        User user = login("7", "13800000007", "before");
        user.setUserName("after");
        user.insertOrUpdate();
        // Marks the account as logged out; after the restart the restored login status is "0".
        UserDao.getInstance().setUserLogout("13800000007");

        freshStart();
        User restored = MockLauncherApplicationAgent.getCurrentUser();

        assertEquals("after", restored.getUserName());
        assertEquals("0", restored.getLoginStatus());
        // queryCount(null, null) counts every row. It is 1 because the second insertOrUpdate for
        // user 7 updated the existing row rather than adding one.
        assertEquals(1, UserDao.getInstance().queryCount(null, null));
    }
}
