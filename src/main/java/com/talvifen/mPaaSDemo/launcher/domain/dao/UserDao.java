package com.talvifen.mPaaSDemo.launcher.domain.dao;

import android.content.ContentValues;

import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.db.DBSQLiteOpenHelper;
import com.talvifen.mPaaSDemo.launcher.db.dao.BaseDBDaoImpl;
import com.talvifen.mPaaSDemo.launcher.domain.User;

/**
 * Users of the current account's database (UserInfoTable). The instance is bound to the helper
 * that was current when it was made; an account switch drops it, so the next getInstance binds to
 * the new account's database.
 */
public class UserDao extends BaseDBDaoImpl<User> implements DBChangeInterface {

    /**
     * The value loginStatus takes on logout; every login sets "1", and "0" is the column default.
     */
    private static final String LOGOUT_STATUS = "0";

    private static UserDao mUserDao;

    private UserDao(DBSQLiteOpenHelper helper) {
        super(helper, null);
    }

    public static synchronized UserDao getInstance() {
        if (mUserDao == null) {
            mUserDao = new UserDao(CommonDBHelper.getDBHelper());
            CommonDBHelper.addToDaoManager(mUserDao);
        }
        return mUserDao;
    }

    @Override
    public void DBChange() {
        synchronized (UserDao.class) {
            if (mUserDao == this) {
                mUserDao = null;
            }
        }
    }

    /**
     * Each account's user lives in that account's own database. On a fresh start no account is
     * current yet and the open database is not the account's, so the database is switched to it
     * first, as setUser would do. Returns null when the account is empty or has no row.
     */
    public User getUserByAccount(String account) {
        if (StringUtil.isStringNullOrEmpty(account)) {
            return null;
        }
        if (StringUtil.isStringNullOrEmpty(MockLauncherApplicationAgent.getUserAccount())
                && !(account + CommonDBHelper.DB_NAME_SUFFIX + ".db").equals(dbHelper.getDatabaseName())) {
            CommonDBHelper.changeDBHelper(account);
            return getInstance().getUserByAccount(account);
        }
        return query(null, "userAccount = ?", new String[]{account});
    }

    /**
     * Marks the account's user as logged out; returns the number of rows changed, -1 on error.
     */
    public long setUserLogout(String account) {
        ContentValues cv = new ContentValues();
        cv.put("loginStatus", LOGOUT_STATUS);
        return update(cv, "userAccount = ?", new String[]{account == null ? "" : account});
    }
}
