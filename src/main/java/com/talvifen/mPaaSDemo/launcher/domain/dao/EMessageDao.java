package com.talvifen.mPaaSDemo.launcher.domain.dao;

import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.db.DBSQLiteOpenHelper;
import com.talvifen.mPaaSDemo.launcher.db.dao.BaseDBDaoImpl;
import com.talvifen.mPaaSDemo.launcher.domain.EMessage;

/**
 * In-app messages (MessageTable) of the current account's database. Bound to the helper that was
 * current when it was made and dropped on an account switch.
 */
public class EMessageDao extends BaseDBDaoImpl<EMessage> implements DBChangeInterface {

    private static EMessageDao mEMessageDao;

    private EMessageDao(DBSQLiteOpenHelper helper) {
        super(helper, null);
    }

    public static synchronized EMessageDao getInstance() {
        if (mEMessageDao == null) {
            mEMessageDao = new EMessageDao(CommonDBHelper.getDBHelper());
            CommonDBHelper.addToDaoManager(mEMessageDao);
        }
        return mEMessageDao;
    }

    @Override
    public void DBChange() {
        synchronized (EMessageDao.class) {
            if (mEMessageDao == this) {
                mEMessageDao = null;
            }
        }
    }
}
