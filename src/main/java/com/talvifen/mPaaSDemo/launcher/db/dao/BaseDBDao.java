package com.talvifen.mPaaSDemo.launcher.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * 对数据库进行操作，创建表，增删改查
 *
 * @param <T>
 */
public interface BaseDBDao<T> {

    /**
     * @param bean
     */
    public long insert(T bean);

    /**
     * @param list
     * @return
     */
    public long[] insertList(List<T> list);

    /**
     * @param bean
     */
    public long update(T bean, String whereClause, String[] whereArgs);

    /**
     * @param values
     */
    public long update(ContentValues values, String whereClause, String[] whereArgs);

    /**
     * 修改集合
     *
     * @param list
     * @return
     */
    public long[] updateList(List<T> list);

    /**
     * 增加或更新表
     *
     * @param bean
     */
    public long insertOrUpdate(T bean);

    /**
     * 增加或更新表
     *
     * @param bean
     */
    public long insertOrUpdate(T bean, String whereClause, String[] whereArgs);

    /**
     * 增加或更新表集合
     *
     * @param list
     */
    public long insertOrUpdateList(List<T> list);

    /**
     * @param whereClause   选项
     * @param whereArgs     选项值
     * @return
     */
    public long delete(String whereClause, String[] whereArgs);

    /**
     * @return
     */
    public long deleteAll();

    /**
     * @param columns       列
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @return 集合
     */
    public List<T> queryList(String[] columns, String selection, String[] selectionArgs);

    /**
     * @param distinct      boolean增加DISTINCT关键字
     * @param columns       列
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @param groupBy       分组(sql中group by后面的字段)
     * @param having        sql中having后面的字段
     * @param orderBy       排序(sql中order by后面的字段)
     * @param limit         查询结果的数量
     * @return 集合
     */
    public List<T> queryList(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    /**
     * @param columns       列
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @param orderBy       排序(sql中order by后面的字段)
     * @return 集合
     */
    public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String orderBy);

    /**
     * @param columns       列
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @return T
     */
    public T query(String[] columns, String selection, String[] selectionArgs);

    /**
     * @param columns       列
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @return
     */
    public Cursor queryCursor(String[] columns, String selection, String[] selectionArgs);

    /**
     * @param selection     条件(sql中where后面的字段)
     * @param selectionArgs 参数
     * @return
     */
    public int queryCount(String selection, String[] selectionArgs);

    /**
     * @param cursor
     * @param columns 列
     * @throws IllegalAccessException  非法的参数异常
     * @throws InstantiationException  创建一个类的实例异常
     */
    public void getEntityFromCursor(T t, Cursor cursor, String[] columns) throws IllegalAccessException, InstantiationException;

    /**
     * @param list
     * @param cursor
     * @param columns 列
     * @throws IllegalAccessException 非法的参数异常
     * @throws InstantiationException 创建一个类的实例异常
     */
    public void getListFromCursor(List<T> list, Cursor cursor, String[] columns) throws IllegalAccessException, InstantiationException;

    /**
     * 给ContentValues设置值
     *
     * @param bean        对象
     * @param cv          ContentValues
     * @param methodIndex 0:insert 1:update
     * @return update的sql语句
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public String setContentValues(T bean, ContentValues cv, int methodIndex) throws InvocationTargetException, InstantiationException, IllegalAccessException;

    /**
     * 通过SQL语句查询表，对BaseDaoImpl的queryCursor方法提供有力的补充
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public Cursor rawQuery(String sql, String[] selectionArgs);
}
