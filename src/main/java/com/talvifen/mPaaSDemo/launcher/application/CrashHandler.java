package com.talvifen.mPaaSDemo.launcher.application;

import android.content.Context;
import android.os.Build;

import com.talvifen.library.util.Log;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.dao.BaseDBDaoImpl;
import com.talvifen.mPaaSDemo.launcher.domain.CrashInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records every uncaught exception in CrashInfoTable of the current database, then hands it on to
 * the handler that was installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mCrashHandler;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean mInstalled;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        return mCrashHandler;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Installed once per process: a later init (another Application in the same process) only
        // takes its context, since chaining again to a handler installed after this one (the
        // Sensors SDK's, which hands on to this) would make a loop.
        if (!mInstalled) {
            mInstalled = true;
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(ex);
        } catch (Throwable e) {
            // Recording must never hide the crash itself.
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        Log.e("CrashHandler", writer.toString());

        CrashInfo crashInfo = new CrashInfo();
        crashInfo.setCrashTime(TimeUtil.getCurrentTime());
        crashInfo.setAppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        crashInfo.setAndroidVersion(Build.VERSION.RELEASE);
        crashInfo.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL);
        crashInfo.setCrashInfo(writer.toString());
        new BaseDBDaoImpl<CrashInfo>(CommonDBHelper.getDBHelper(), CrashInfo.class).insert(crashInfo);
    }
}
