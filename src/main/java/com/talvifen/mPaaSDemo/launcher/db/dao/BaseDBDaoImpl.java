/*
 * Maps annotated entity classes to one SQLite table each and runs insert, update, delete and query
 * operations on it through reflection. The constructor reads the table name from @Table, collects
 * the getter methods and finds the one marked @PrimaryKey; setContentValues and
 * getEntityFromCursor then use those getters, and setters derived from their names, to turn a bean
 * into ContentValues and a cursor row back into a bean. Every method first calls checkDBOpened,
 * which lazily opens the database, then takes the class-wide static lock around the database call.
 * The insert-or-update methods count matching rows by primary key or caller clause, then delegate
 * to the insert or update paths.
 */
package com.talvifen.mPaaSDemo.launcher.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvifen.mPaaSDemo.launcher.db.DBOperateSQLiteHelper;
import com.talvifen.mPaaSDemo.launcher.db.DBSQLiteOpenHelper;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Id;
import com.talvifen.mPaaSDemo.launcher.db.annotation.PrimaryKey;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库操作的基本类
 */
public class BaseDBDaoImpl<T> implements BaseDBDao<T> {

    protected String tableName;
    protected SQLiteDatabase db = null;
    /**
     * Source of the SQLiteDatabase; startReadableDatabase asks it for a database whenever db is
     * null or closed.
     */
    protected DBSQLiteOpenHelper dbHelper;
    /**
     * 需要存储类的字节码文件，来获取表名
     */
    protected Class<T> clazz;
    /**
     * 日志输出
     */
    protected String TAG;
    /**
     * ReentrantLock 可重入的独占锁，只有一个线程可以获取该锁
     */
    protected final static ReentrantLock lock = new ReentrantLock();
    /**
     * 插入或更新使用的方法类型
     */
    protected static final int METHOD_INSERT = 0;
    /**
     * Passed as methodIndex to setContentValues to choose between insert and update handling of
     * the primary key and the returned SQL text.
     */
    protected static final int METHOD_UPDATE = 1;
    /**
     * 主键
     */
    protected String primaryKey;
    /**
     * 主键的get方法
     */
    protected Method primaryKeyMethod;
    /**
     * 所有需要操作的方法
     */
    protected List<Method> allMethods;

    /**
     * 构造函数，初始化表名，字段
     *
     * @param helper      打开数据库的助手
     * @param entityClass 实体类，表名由@Table注解提供
     */
    public BaseDBDaoImpl(DBSQLiteOpenHelper helper, Class<T> entityClass) {
        // The helper must be set before checkDBOpened runs at the end of the constructor, because
        // opening the database goes through it.
        dbHelper = helper;
        if (entityClass == null) {
            // With no explicit class, the entity type is read from the subclass's generic
            // superclass, so this works only for a subclass such as "class UserDao extends
            // BaseDBDaoImpl<User>"; a plain new BaseDBDaoImpl<User>(helper, null) has Object as
            // its superclass and the cast to ParameterizedType throws.
            this.clazz = (Class<T>) ((ParameterizedType) super.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } else {
            clazz = entityClass;
        }
        TAG = clazz.getName();

        if (clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            tableName = table.name();
        }

        // 主键id
        allMethods = DBOperateSQLiteHelper.joinMethods(clazz.getDeclaredMethods());
        // Only the first getter carrying @PrimaryKey is used; it must also carry @Column, whose
        // name becomes the key column. If none is found, primaryKey stays null and every key-based
        // path falls back to caller clauses or plain inserts.
        for (Method method : allMethods) {
            if (method.isAnnotationPresent(PrimaryKey.class)) {
                primaryKeyMethod = method;
                Column column = method.getAnnotation(Column.class);
                primaryKey = column.name();
                break;
            }
        }
        // Opens the database eagerly, so constructing a DAO already touches the helper.
        checkDBOpened();
    }

    /**
     * Called at the start of every public operation; the database is reopened on demand if it was
     * closed elsewhere.
     */
    protected void checkDBOpened() {
        if (db == null || !db.isOpen()) {
            startReadableDatabase();
        }
    }

    /**
     * 关闭游标
     *
     * @param cursor
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 删除数据操作
     *
     * @param whereClause
     * @param whereArgs
     */
    @Override
    public long delete(String whereClause, String[] whereArgs) {
        // Returns the number of deleted rows, or -1 if the delete threw; the exception is printed,
        // not rethrown.
        checkDBOpened();
        int result = -1;
        try {
            lock.lock();
            result = db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 删除整张表的数据
     *
     * @return
     */
    @Override
    public long deleteAll() {
        checkDBOpened();
        int result = -1;
        try {
            lock.lock();
            result = db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 从游标中获取实体
     *
     * @param bean
     * @param cursor
     * @param columns 查询的字段
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @Override
    public void getEntityFromCursor(T bean, Cursor cursor, String[] columns) throws IllegalAccessException, InstantiationException {
        // Fills the bean from the cursor's current row only and never moves the cursor; callers
        // position it first. An empty cursor or one past its last row leaves the bean untouched.
        if (cursor == null || cursor.getCount() <= 0 || cursor.isAfterLast()) {
            Log.i(TAG, "查询的游标为空");
            return;
        }
        // The instance created here is local, so callers always pass in their own bean to receive
        // the values.
        if (bean == null) {
            bean = clazz.newInstance();
        }
        List<String> listColumns = null;
        // With a column list, getters whose column was not selected are skipped, so getColumnIndex
        // is never asked for a column missing from the result.
        if (columns != null) {
            listColumns = Arrays.asList(columns);
        }

        for (Method method : allMethods) {
            Column column = method.getAnnotation(Column.class);// 字段
            Class<?> typeClass = method.getReturnType();// 字段的类型
            if (listColumns != null && !listColumns.contains(column.name())) {
                continue;
            }
            String name = method.getName();
            String setName = null;
            // Setter names come from getter names: "getName" gives "setName" and "isActive" gives
            // "setActive"; any other getter name is logged and skipped.
            if ("get".equals(name.substring(0, 3))) {
                setName = "set" + name.substring(3);
            } else if ("is".equals(name.substring(0, 2))) { // boolean
                setName = "set" + name.substring(2);
            } else {
                Log.i(TAG, "未找到 " + name + " 对应的set方法");
                continue;
            }
            try {
                // The setter is looked up on the entity class itself with the getter's return type
                // as its parameter, so a setter declared only in a superclass or taking a
                // different type raises NoSuchMethodException, which is logged and that field
                // skipped.
                Method setMethod = clazz.getDeclaredMethod(setName, typeClass);
                // Integers are read natively; every other type is read as text and parsed, so a
                // stored "12" maps to Long 12 and a non-numeric text for a numeric field raises
                // NumberFormatException, which is logged and that field skipped.
                if (int.class == typeClass || Integer.class == typeClass) {
                    setMethod.invoke(bean, cursor.getInt(cursor.getColumnIndex(column.name())));
                    continue;
                } else {
                    String valueString = cursor.getString(cursor.getColumnIndex(column.name()));
                    if (String.class == typeClass) {//String
                        setMethod.invoke(bean, valueString);
                    } else if (long.class == typeClass || Long.class == typeClass) {// long
                        setMethod.invoke(bean, Long.valueOf(valueString));
                    } else if (long.class == typeClass || Long.class == typeClass) {// long
                        setMethod.invoke(bean, Long.valueOf(valueString));
                    } else if (float.class == typeClass || Float.class == typeClass) {// float
                        setMethod.invoke(bean, Float.valueOf(valueString));
                    } else if (double.class == typeClass || Double.class == typeClass) {// double
                        setMethod.invoke(bean, Double.valueOf(valueString));
                    } else if (boolean.class == typeClass || Boolean.class == typeClass) {// boolean
                        // Boolean.valueOf yields true only for the text "true", ignoring case; a
                        // column storing 1 becomes false.
                        setMethod.invoke(bean, Boolean.valueOf(valueString));
                    } else {
                        setMethod.invoke(bean, valueString);
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.i(TAG, setName + " 失败");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.i(TAG, setName + " 失败");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.i(TAG, setName + " 失败");
            }
        }
    }

    /**
     * 从游标中获取实体集合
     *
     * @param list
     * @param cursor
     * @param columns 查询的字段
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @Override
    public void getListFromCursor(List<T> list, Cursor cursor, String[] columns) throws IllegalAccessException, InstantiationException {
        // Appends one new entity per row, from the first row to the last, using the cursor's own
        // column names for mapping; the cursor is left open for the caller to close.
        if (cursor == null) {
            Log.i(TAG, "查询的游标为空");
            return;
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each row gets a fresh instance, so the entity class needs a no-argument constructor
            // accessible to newInstance.
            T t = clazz.newInstance();
            getEntityFromCursor(t, cursor, cursor.getColumnNames());
            list.add(t);
            cursor.moveToNext();
        }
    }

    /**
     * 插入数据操作
     *
     * @param bean
     */
    @Override
    public long insert(T bean) {
        // A null bean returns -1 without opening the database or taking the lock.
        if (bean == null) {
            return -1L;
        }
        checkDBOpened();
        long result = -1;
        try {
            lock.lock();
            ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
            // The returned SQL text is used only for the log line below; the actual insert uses
            // the ContentValues.
            String sqlInsert = setContentValues(bean, cv, METHOD_INSERT);// 使用insert方法插入数据
            // Values are built while the lock is held.
            result = db.insert(tableName, null, cv);
            Log.i("", "sql:" + sqlInsert);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 插入集合
     *
     * @param list
     * @return
     */
    @Override
    public long[] insertList(List<T> list) {
        // Row ids are returned in list order; an empty list yields an empty array after an empty
        // transaction.
        if (list == null) {
            return new long[0];
        }
        checkDBOpened();
        long[] indexes = new long[list.size()];
        try {
            lock.lock();
            int size = list.size();
            // All inserts share one transaction: if any bean throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every insert back, while the array still holds the
            // ids recorded before the failure and zeros after it.
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                T bean = list.get(i);
                ContentValues cv = new ContentValues();
                setContentValues(bean, cv, METHOD_INSERT);
                long index = db.insert(tableName, null, cv);
                indexes[i] = index;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            lock.unlock();
        }
        return indexes;
    }

    /**
     * 增加或更新表中的数据
     *
     * @param bean
     * @return
     */
    @Override
    public long insertOrUpdate(T bean) {
        // Without a configured primary key this always inserts; with one it updates when a row
        // with the same key exists and inserts otherwise.
        if (bean == null) {
            return -1L;
        }
        if (isOperationByPrimaryKey(null)) {
            try {
                String whereClause = null;
                // For a key column "id" and a bean whose id is 5, this builds "id = ?" with args
                // ["5"]; a null key value becomes the text "null".
                Object primaryKeyVaule = primaryKeyMethod.invoke(bean);
                whereClause = primaryKey + " = ?";
                String[] whereArgs = new String[]{String.valueOf(primaryKeyVaule)};
                // The count and the following write take the lock separately, so another thread
                // can change the table in between.
                if (this.queryCount(whereClause, whereArgs) > 0) {
                    return this.update(bean, whereClause, whereArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.insert(bean);
    }

    /**
     * 按条件增加或更新表中的数据
     *
     * @param bean
     * @param whereClause
     * @param whereArgs
     * @return
     */
    @Override
    public long insertOrUpdate(T bean, String whereClause, String[] whereArgs) {
        if (bean == null) {
            return -1L;
        }
        try {
            // The caller's clause decides existence; a null clause counts every row, so any
            // non-empty table leads to update, which then matches by primary key if one is
            // configured.
            if (this.queryCount(whereClause, whereArgs) > 0) {
                return this.update(bean, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.insert(bean);
    }

    /**
     * 增加或更新表中的数据
     *
     * @param beans
     * @return
     */
    @Override
    public long insertOrUpdateList(List<T> beans) {
        // Returns how many beans were handed to insertList and updateList, not how many rows
        // changed: with three beans of which two already exist, 1 + 2 gives 3.
        if (beans == null || beans.isEmpty()) {
            return 0;
        }
        long result = 0;
        List<T> insertBeans = new ArrayList<T>();
        List<T> updateBeans = new ArrayList<T>();
        if (isOperationByPrimaryKey(null)) {
            String whereClause = null;
            String[] whereArgs = null;
            for (T bean : beans) {
                try {
                    // A bean whose key getter throws is skipped entirely and not counted.
                    Object primaryKeyVaule = primaryKeyMethod.invoke(bean);
                    whereClause = primaryKey + " = ?";
                    whereArgs = new String[]{String.valueOf(primaryKeyVaule)};
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Existence is checked one bean at a time outside any transaction; the two batches
                // then run in their own transactions.
                if (this.queryCount(whereClause, whereArgs) > 0) {
                    updateBeans.add(bean);
                } else {
                    insertBeans.add(bean);
                }
            }
        } else {
            // With no primary key there is no way to match existing rows, so every bean is
            // inserted.
            insertBeans.addAll(beans);
        }
        if (insertBeans.size() > 0) {
            long[] insertResults = this.insertList(insertBeans);
            result = result + insertResults.length;
        }

        if (updateBeans.size() > 0) {
            long[] updateResults = this.updateList(updateBeans);
            result = result + updateResults.length;
        }
        return result;
    }

    /**
     * True only when the caller gave no clause (null or blank) and a primary key column is
     * configured; a caller clause always takes precedence over the key.
     */
    protected boolean isOperationByPrimaryKey(String whereClause) {
        return (whereClause == null || whereClause.trim().length() <= 0) && primaryKey != null && primaryKey.length() > 0;
    }

    /**
     * 查询单个数据
     *
     * @param columns       查询的字段
     * @param selection     条件字段
     * @param selectionArgs 条件字段的值
     * @return
     */
    @Override
    public T query(String[] columns, String selection, String[] selectionArgs) {
        checkDBOpened();
        T bean = null;
        Cursor cursor = null;
        // The lock covers only creating the cursor; rows are read after it is released.
        lock.lock();
        try {
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } finally {
            lock.unlock();
        }
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                // Returns the first matching row as a bean, or null when nothing matches; the
                // cursor is always closed here.
                if (!cursor.isAfterLast()) {
                    bean = (T) clazz.newInstance();
                    getEntityFromCursor(bean, cursor, cursor.getColumnNames());
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        closeCursor(cursor);
        return bean;
    }

    /**
     * 查询出表中有多少条数据
     *
     * @param selection     条件字段
     * @param selectionArgs 条件字段的值
     * @return
     */
    @Override
    public int queryCount(String selection, String[] selectionArgs) {
        checkDBOpened();
        int count = 0;
        Cursor cursor = null;
        lock.lock();
        try {
            // Counts by fetching every column of the matching rows and taking the cursor's row
            // count; a null cursor gives 0.
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        } finally {
            lock.unlock();
        }
        if (cursor != null) {
            count = cursor.getCount();
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * 返回游标
     *
     * @param columns       查询的字段
     * @param selection     条件字段
     * @param selectionArgs 条件字段的值
     * @return
     */
    @Override
    public Cursor queryCursor(String[] columns, String selection, String[] selectionArgs) {
        checkDBOpened();
        lock.lock();
        try {
            // The caller owns the returned cursor and must close it.
            return db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Passes distinct as true, so identical result rows collapse into one entity.
        return queryList(true, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * 返回集合
     *
     * @param columns       查询的字段
     * @param selection     条件字段
     * @param selectionArgs 条件字段的值
     * @return
     */
    @Override
    public List<T> queryList(String[] columns, String selection, String[] selectionArgs) {
        // Same as the ordered variant with no ordering; distinct is also true here.
        return queryList(true, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * 返回集合
     *
     * @param distinct      过滤
     * @param columns       查询的字段
     * @param selection     条件字段
     * @param selectionArgs 条件字段的值
     * @param groupBy       分组
     * @param having        分组筛选
     * @param orderBy       排序
     * @param limit         查询行数限制
     * @return
     */
    @Override
    public List<T> queryList(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        checkDBOpened();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        lock.lock();
        try {
            // A null columns array selects every column.
            cursor = db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } finally {
            lock.unlock();
        }
        try {
            // Mapping uses the cursor's column names; the cursor is closed in the finally block
            // whatever happens.
            getListFromCursor(list, cursor, columns);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }


    /**
     * 给ContentValues设置值
     */
    @Override
    public String setContentValues(T bean, ContentValues cv, int methodIndex) throws InvocationTargetException, InstantiationException, IllegalAccessException {
        // Values go into the ContentValues; the SQL text built alongside is only returned for
        // logging.
        StringBuffer columns = new StringBuffer("(");
        StringBuffer values = new StringBuffer(" values(");
        StringBuffer updateSql = new StringBuffer(" ");
        for (Method method : allMethods) {
            Column column = method.getAnnotation(Column.class);
            // 设置为可访问
            method.setAccessible(true);
            Object value = method.invoke(bean);
            // Null values and @Id getters are never written, and on update the @PrimaryKey column
            // is also left out so the row's key is not rewritten.
            if (value == null || method.isAnnotationPresent(Id.class)
                    || (methodIndex == METHOD_UPDATE && method.isAnnotationPresent(PrimaryKey.class))) {
                continue;
            }
            // Every value is stored as its String.valueOf text, leaving any conversion to the
            // column's type affinity.
            cv.put(column.name(), String.valueOf(value));
            if (methodIndex == METHOD_INSERT) {
                columns.append(column.name());
                columns.append(",");
                values.append("'");
                values.append(value);
                values.append("',");
            } else {
                updateSql.append(column.name());
                updateSql.append("=");
                updateSql.append("'");
                updateSql.append(value);
                updateSql.append("',");
            }
        }
        if (methodIndex == METHOD_INSERT) {
            // Drops the trailing comma: with columns a and b holding 1 and x this gives "(a,b)
            // values('1','x')".
            columns.deleteCharAt(columns.length() - 1).append(")");
            values.deleteCharAt(values.length() - 1).append(")");
            String sqlInsert = columns.toString() + values.toString();
            return sqlInsert;
        } else {
            // For update the same values give " a='1',b='x' ".
            String sqlUpdate = updateSql.deleteCharAt(updateSql.length() - 1).append(" ").toString();
            return sqlUpdate;
        }
    }

    /**
     * 通过SQL查询
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public List<T> queryList(String sql, String[] selectionArgs) {
        // For "select a, b from t", startIndex is 6 and the text up to "from" splits into "a" and
        // "b" after trimming; the match is case-sensitive, so an uppercase "SELECT" leaves
        // startIndex at 5, below 6, and yields an empty array.
        int startIndex = sql.indexOf("select") + "select".length();
        int endIndex = sql.indexOf("from");
        String[] columns = (startIndex >= "select".length() && endIndex >= startIndex) ? sql.substring(startIndex, endIndex).split(",") : new String[0];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columns[i].trim();
        }
        checkDBOpened();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        // rawQuery takes and releases the lock itself, so none is held while rows are mapped.
        cursor = this.rawQuery(sql, selectionArgs);

        try {
            getListFromCursor(list, cursor, columns);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 通过SQL查询
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        checkDBOpened();
        Cursor cursor = null;
        lock.lock();
        try {
            // The caller owns the returned cursor and must close it.
            cursor = db.rawQuery(sql, selectionArgs);
        } finally {
            lock.unlock();
        }
        return cursor;
    }

    /**
     * 打开数据库
     */
    protected void startReadableDatabase() {
        try {
            // Checks again under the lock so two threads racing through checkDBOpened open the
            // database only once; a failure is printed and leaves db unchanged.
            lock.lock();
            if (db == null || !db.isOpen()) {
                db = dbHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long update(ContentValues cv, String whereClause, String[] whereArgs) {
        checkDBOpened();
        long result = -1;
        try {
            lock.lock();
            // Returns the number of updated rows, or -1 if the update threw.
            result = db.update(tableName, cv, whereClause, whereArgs);
            Log.i(TAG, "sql:[update]: update " + tableName + " set " + cv.toString() + " where " + whereClause + whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "update error");
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * 修改集合
     *
     * @param list
     * @return
     */
    @Override
    public long[] updateList(List<T> list) {
        if (list == null) {
            return new long[0];
        }
        checkDBOpened();
        long[] indexes = new long[list.size()];
        // The where clause is set only when a primary key is configured; otherwise it stays null
        // for every bean.
        String whereClause = null;
        String[] whereArgs = null;
        try {
            lock.lock();
            // One transaction for the whole list: a failure in any bean rolls back all updates,
            // and the counts recorded so far are still returned.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                T bean = list.get(i);
                Object primaryKeyVaule = null;
                ContentValues cv = new ContentValues();
                if (isOperationByPrimaryKey(null)) {
                    primaryKeyVaule = primaryKeyMethod.invoke(bean);
                    whereClause = primaryKey + " = ?";
                    whereArgs = new String[]{String.valueOf(primaryKeyVaule)};
                }
                // The key column is excluded from the values, so it is only used to match the row.
                setContentValues(bean, cv, METHOD_UPDATE);
                long index = db.update(tableName, cv, whereClause, whereArgs);
                indexes[i] = index;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "updateList error");
        } finally {
            db.endTransaction();
            lock.unlock();
        }
        return indexes;
    }

    /**
     * 修改数据
     *
     * @param bean
     */
    @Override
    public long update(T bean, String whereClause, String[] whereArgs) {
        if (bean == null) {
            return -1L;
        }
        checkDBOpened();
        long result = -1;
        try {
            lock.lock();
            ContentValues cv = new ContentValues();
            // A caller clause wins; only when it is blank is the row matched by the bean's primary
            // key value.
            if (isOperationByPrimaryKey(whereClause)) {
                Object primaryKeyVaule = primaryKeyMethod.invoke(bean);
                whereClause = primaryKey + " = ?";
                whereArgs = new String[]{String.valueOf(primaryKeyVaule)};
            }
            String sqlUpdate = setContentValues(bean, cv, METHOD_UPDATE);// 使用update
            // Returns the number of rows changed, which is 0 when no row matches the clause.
            result = db.update(tableName, cv, whereClause, whereArgs);
            Log.i(TAG, "sql:[update]: update " + tableName + " set " + sqlUpdate + " where " + whereClause + whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "update error");
        } finally {
            lock.unlock();
        }
        return result;
    }
}
