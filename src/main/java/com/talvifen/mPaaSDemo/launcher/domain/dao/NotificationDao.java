package com.talvifen.mPaaSDemo.launcher.domain.dao;

import com.talvifen.mPaaSDemo.launcher.db.CommonDBHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBChangeInterface;
import com.talvifen.mPaaSDemo.launcher.db.DBSQLiteOpenHelper;
import com.talvifen.mPaaSDemo.launcher.db.dao.BaseDBDaoImpl;
import com.talvifen.mPaaSDemo.launcher.domain.NotificationInfo;

/**
 * Push notifications already shown (NotificationTable), used to drop repeated messageIds. Bound to
 * the current account's database and dropped on an account switch.
 */
public class NotificationDao extends BaseDBDaoImpl<NotificationInfo> implements DBChangeInterface {

    private static NotificationDao mNotificationDao;

    private NotificationDao(DBSQLiteOpenHelper helper) {
        super(helper, null);
    }

    public static synchronized NotificationDao getInstance() {
        if (mNotificationDao == null) {
            mNotificationDao = new NotificationDao(CommonDBHelper.getDBHelper());
            CommonDBHelper.addToDaoManager(mNotificationDao);
        }
        return mNotificationDao;
    }

    @Override
    public void DBChange() {
        synchronized (NotificationDao.class) {
            if (mNotificationDao == this) {
                mNotificationDao = null;
            }
        }
    }

    /**
     * The stored notification with this messageId, or null.
     */
    public NotificationInfo getNotification(String messageId) {
        return query(null, "messageId = ?", new String[]{messageId});
    }
}
