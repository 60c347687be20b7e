/*
 * Callback each registered DAO receives before CommonDBHelper closes the account's database.
 */
package com.talvifen.mPaaSDemo.launcher.db;

public interface DBChangeInterface {

    void DBChange();

}
