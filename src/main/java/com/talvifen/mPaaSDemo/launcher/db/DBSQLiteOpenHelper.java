/*
 * Base SQLiteOpenHelper that keeps the model classes and hands table creation and column addition
 * to DBOperateSQLiteHelper when the database is created or upgraded.
 */
package com.talvifen.mPaaSDemo.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class DBSQLiteOpenHelper extends SQLiteOpenHelper {

    private Class<?>[] modelClasses;

    public DBSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                              Class<?>[] models) {
        super(context, name, factory, version);
        modelClasses = models;
        Log.e("", "init DB:" + name + " version:" + version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("DBSQLiteHelper", "onCreate DB");
        DBOperateSQLiteHelper.createTablesByClasses(db, modelClasses);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBSQLiteHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Reuses onCreate so newly added models get tables, then adds missing columns to existing
        // tables; nothing is dropped here.
        onCreate(db);
        DBOperateSQLiteHelper.createColumnByClasses(db, modelClasses);
    }

}
