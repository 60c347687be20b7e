/*
 * Provides one process-wide SQLite helper for a database named "lope_sdk" at schema version 1,
 * which creates four tables the first time the database is opened: locks, access records, blocked
 * cards and app info. Callers must call init with any Context first. getInstance then builds the
 * single helper from the application context under a class lock, and throws a RuntimeException if
 * init never ran.
 */
package com.dranoto.smartlife.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.a.a.d;

public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;
    /**
     * Holds the application context so the singleton does not keep an activity alive; init sets
     * it, and it is read only when the instance is first built.
     */
    private static Context appContext;
    private DbHelper(Context context) {
        super(context, "lope_sdk", null, 1);
    }

    /**
     * Calling init again after the instance exists replaces appContext but does not affect the
     * helper already built.
     */
    public static void init(Context context){
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        d.b("DbHelper_sdk").d("onCreate. version: 1");
        // Runs only when the database file does not exist yet. lock_id is the primary key, so
        // inserting a second lock with the same id fails, while the other three tables have no key
        // and accept duplicate rows.
        db.execSQL("CREATE TABLE _lock ("
                + "    lock_id VARCHAR(256) PRIMARY KEY, "
                + "    fw_version INTEGER NOT NULL, "
                + "    dev_type INTEGER NOT NULL, "
                + "    dev_id INTEGER NOT NULL, "
                + "    type INTEGER, "
                + "    vendor VARCHAR(256) NOT NULL,"
                + "    mac VARCHAR(256) NOT NULL,"
                + "    _desc VARCHAR(2048),"
                + "    _key VARCHAR(256),"
                + "    expire INTEGER"
                +")");
        db.execSQL("CREATE TABLE _access ("
                + "    type INTEGER NOT NULL, "
                + "    account_id VARCHAR(256), "
                + "    card_id INTEGER, "
                + "    lock_id VARCHAR(256),"
                + "    _time INTEGER NOT NULL,"
                + "    _result INTEGER"
                + ")");
        db.execSQL("CREATE TABLE black_cards ("
                + "    dev_id INTEGER NOT NULL, "
                + "    card_id INTEGER NOT NULL, "
                + "    status INTEGER NOT NULL "
                + ")");
        db.execSQL("CREATE TABLE _app_info ("
                + "    _pkg VARCHAR(256) NOT NULL, "
                + "    _vs VARCHAR(256) NOT NULL, "
                + "    _vi INTEGER NOT NULL "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int appVersion) {
        d.b("DbHelper_sdk").d("onUpgrade. version: "+oldVersion+" -> "+appVersion);
    }

    public static DbHelper getInstance() {
        if (null == instance) {
            synchronized (DbHelper.class) {
                if(appContext == null)
                    throw new RuntimeException("init context first");
                // This second null check inside the lock stops two threads that both saw null from
                // each building their own helper.
                if(null == instance)
                    instance = new DbHelper(appContext);
            }
        }
        return instance;
    }
}
