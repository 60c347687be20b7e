/*
 * Keeps one SQLite helper per user account in static, process-wide state, and names each database
 * after the account so switching accounts opens a separate file. getDBHelper fills in the context,
 * account and database name when they are missing, then builds the helper or rebuilds it.
 * changeDBHelper first calls every registered DAO, then closes the helper and clears the name so
 * the next lookup derives a new one. The constructor reads the static context and name, so it has
 * to run after getDBHelper has set them.
 */
package com.talvifen.mPaaSDemo.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.domain.CrashInfo;
import com.talvifen.mPaaSDemo.launcher.domain.EMessage;
import com.talvifen.mPaaSDemo.launcher.domain.NotificationInfo;
import com.talvifen.mPaaSDemo.launcher.domain.User;

import java.util.ArrayList;
import java.util.List;

public class CommonDBHelper extends DBSQLiteOpenHelper {

    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 6;
    /**
     * 数据库名称后缀
     */
    public static final String DB_NAME_SUFFIX = "_ebei";
    private static String DB_NAME = "";

    /***
     * 需要建表的实体类
     */
    private static final Class<?>[] model_Classes = new Class<?>[] {
            User.class,
            CrashInfo.class,
            EMessage.class,
            NotificationInfo.class
    };

    private static CommonDBHelper DBHelper = null;
    private static Context mContext;
    /**
     * Listeners called when the account changes; the list is emptied after every switch, so DAOs
     * must register again.
     */
    private static List<DBChangeInterface> daoManager = new ArrayList<DBChangeInterface>();

    public static void addToDaoManager(DBChangeInterface dbci) {
        daoManager.add(dbci);
    }

    /**
     * 切换账号的相关数据库
     */
    public static void changeDBHelper(String userAccount) {
        if (DBHelper != null) {
            for (DBChangeInterface dbci : daoManager) {
                // Each DAO is called while the old helper is still open, before close() runs
                // below.
                dbci.DBChange();
            }
            DBHelper.close();
            DB_NAME = null;
            DBHelper = null;
        }
        daoManager.clear();
        getDBHelper(userAccount);
    }

    public static CommonDBHelper getDBHelper(String userAccount) {
        if (null == mContext) {
            mContext = MockLauncherApplicationAgent.getContext();
        }
        if (StringUtil.isStringNullOrEmpty(userAccount)) {
            userAccount = MockLauncherApplicationAgent.getUserAccount();
        }
        // The name is derived only while empty, so passing a different account here alone keeps
        // the current database until changeDBHelper clears it; e.g. account "u1" gives
        // "u1_ebei.db".
        if (StringUtil.isStringNullOrEmpty(DB_NAME)) {
            // 按账号分别建库
            DB_NAME = userAccount + DB_NAME_SUFFIX + ".db";
        }
        // With no context available, no helper is built and null may be returned.
        if (null != mContext && !StringUtil.isStringNullOrEmpty(DB_NAME)) {
            if (null == DBHelper) {
                DBHelper = new CommonDBHelper();
            } else if (null != DBHelper && !DB_NAME.equals(DBHelper.getDatabaseName())) {
                DBHelper.close();
                DBHelper = new CommonDBHelper();
            }
        }
        return DBHelper;
    }

    public static CommonDBHelper getDBHelper() {
        return getDBHelper(null);
    }

    public CommonDBHelper() {
        super(mContext, DB_NAME, null, DB_VERSION, model_Classes);
        // Opening the database here makes onCreate or onUpgrade run at construction rather than on
        // the first query.
        this.getWritableDatabase();
    }

    public static String getDbName() {
        return DB_NAME;
    }

    public static int getDbVersion() {
        return DB_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

}
