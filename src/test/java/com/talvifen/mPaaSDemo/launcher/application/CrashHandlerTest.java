/*
 * Checks that an exception thrown on a plain worker thread ends up as a CrashInfo row read through
 * BaseDBDaoImpl. The first test uses the current database; the second uses an older-format
 * database selected with changeDBHelper("old"). Both tests call crashAWorker, which starts a
 * thread that throws and waits for it to end, so the handler has written its row before the counts
 * are read. CommonDBHelper's current helper is shared state, so the second test switches it back
 * to the user account's helper in a finally block.
 */
package com.talvifen.mPaaSDemo.launcher.application;

import android.database.sqlite.SQLiteDatabase;

import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.dao.BaseDBDaoImpl;
import com.talvifen.mPaaSDemo.launcher.domain.CrashInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A crash on any thread of the started app (the manifest's Application installed the handler) lands
 * in CrashInfoTable.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsRecorded() throws Exception {
        BaseDBDaoImpl<CrashInfo> table = new BaseDBDaoImpl<CrashInfo>(CommonDBHelper.getDBHelper(), CrashInfo.class);
        // The count is taken first so that the later assertion checks for exactly one new row,
        // whatever rows earlier tests left.
        int before = table.queryCount(null, null);

        crashAWorker();

        assertEquals(before + 1, table.queryCount(null, null));
        List<CrashInfo> rows = table.queryList(null, null, null);
        // The newest crash is taken as the last row of the unfiltered list.
        CrashInfo crash = rows.get(rows.size() - 1);
        // The stored text is passed as the failure message, so a mismatch shows what was actually
        // recorded.
        assertTrue(crash.getCrashInfo(), crash.getCrashInfo().contains("IllegalStateException: worker failed"));
        assertEquals(android.os.Build.VERSION.RELEASE, crash.getAndroidVersion());
    }

    @Test
    public void anOlderTableWithoutTheCrashInfoColumnIsUpgraded() throws Exception {
        // An older app version's database beside the current one: CrashInfoTable lacks crashInfo.
        File dir = new File(CommonDBHelper.getDBHelper().getWritableDatabase().getPath()).getParentFile();
        // The file is created in the same directory as the current database, under the name the
        // helper for "old" is expected to open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "old_ebei.db"), null);
        old.execSQL("CREATE TABLE CrashInfoTable (_id INTEGER primary key autoincrement, androidVersion TEXT,"
                + " appVersion TEXT, crashTime TEXT, deviceInfo TEXT)");
        // Setting user_version to 5 makes the helper that opens this file see an existing database
        // at that version rather than a new one.
        old.setVersion(5);
        old.close();
        CommonDBHelper.changeDBHelper("old");
        try {
            BaseDBDaoImpl<CrashInfo> table = new BaseDBDaoImpl<CrashInfo>(CommonDBHelper.getDBHelper(), CrashInfo.class);
            crashAWorker();

            // The old table starts empty, so exactly one row means the crash was written despite
            // the missing column.
            assertEquals(1, table.queryCount(null, null));
            assertTrue(table.queryList(null, null, null).get(0).getCrashInfo().contains("worker failed"));
        } finally {
            // The account's helper is restored even if an assertion fails, so later tests do not
            // write into the old file.
            CommonDBHelper.changeDBHelper(MockLauncherApplicationAgent.getUserAccount());
        }
    }

    private static void crashAWorker() throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("worker failed");
            }
        });
        worker.start();
        // join returns only after the thread has terminated, and the uncaught-exception handler
        // runs on that thread before it terminates, so the row exists when this method returns.
        worker.join();
    }
}
