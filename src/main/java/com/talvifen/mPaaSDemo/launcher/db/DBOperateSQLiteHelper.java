/*
 * Maps annotated model classes onto SQLite tables by reflection. The class's @Table name gives the
 * table, and each getter carrying @Column gives one column; its SQL type comes from the annotation
 * or from the getter's return type. createTable builds a single CREATE TABLE, addColumn issues one
 * ALTER TABLE for each column the table lacks, and dropTable removes the table; the *ByClasses
 * methods loop these over an array. joinMethods fixes column order with the @Id column first, and
 * the two private checks let creation and column addition skip what already exists.
 */
package com.talvifen.mPaaSDemo.launcher.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Id;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBOperateSQLiteHelper {

    private static final String TAG = "DBOperateSQLiteHelper";

    /**
     * 建立与实体相关的表
     */
    public static <T> void createTable(SQLiteDatabase db, Class<T> cls) {
        // 获取操作表名称
        String tableName = "";
        if (cls.isAnnotationPresent(Table.class)) {
            Table table = cls.getAnnotation(Table.class);
            tableName = table.name();
        }
        // 容错处理
        if (null == tableName || tableName.trim().length() == 0) {
            Log.d(TAG, "想要映射的实体[" + cls.getName() + "],未注解@Table(name=\"?\"),被跳过");
            return;
        }

        // 表已存在则跳过
        if (checkIfTableExist(db, tableName)) {
            return;
        }
        StringBuilder create = new StringBuilder();
        create.append("CREATE TABLE ").append(tableName).append(" (");
        // 获取所有方法，准备拼接建表语句
        List<Method> methodList = joinMethods(cls.getDeclaredMethods());
        // 遍历方法
        for (Method method : methodList) {
            // 如果有Column注解则执行
            if (!method.isAnnotationPresent(Column.class)) {
                continue;
            }
            Column column = method.getAnnotation(Column.class);
            // 获取字段类型，判断如果是未声明字段类型，则设置默认的字段类型
            String fieldType = "";
            // An empty type falls back to the return-type mapping; an explicit type such as "char"
            // with length 6 becomes "char(6)" below.
            if (column.type().equals("")) {
                Class<?> returnType = method.getReturnType();
                fieldType = getColumnType(returnType);
            } else {
                fieldType = column.type();
            }
            String name = column.name() + " " + fieldType;
            create.append(name);
            // 处理如char(6) 这种情况
            if (column.length() != 0) {
                create.append("(" + column.length() + ")");
            }
            // 默认值
            if (!"".equals(column.defaultValue())) {
                // The default is spliced in as raw SQL, so a text default must carry its own
                // quotes in the annotation, e.g. "'0'".
                create.append(" DEFAULT " + column.defaultValue());
            }

            // joinMethods has already moved @Id getters to the front, so this clause lands on the
            // first column.
            if (method.isAnnotationPresent(Id.class)) {
                create.append(" primary key autoincrement");
            }

            create.append(", ");
        }
        // Removes the comma of the last ", " and keeps its space; e.g. "CREATE TABLE user (id
        // INTEGER primary key autoincrement, name TEXT(20), " becomes "... name TEXT(20) " and
        // then gets ")".
        create.delete(create.length() - 2, create.length() - 1);
        create.append(")");

        String sql = create.toString();
        Log.d(TAG, "create table [" + tableName + "]: " + sql);
        db.execSQL(sql);
    }

    /**
     * Tables are created in array order, and each class is handled independently of the others.
     */
    public static <T> void createTablesByClasses(SQLiteDatabase db, Class<?>[] classesMapping) {
        for (Class<?> cls : classesMapping) {
            createTable(db, cls);
        }
    }

    /**
     * 为表添加字段
     */
    public static <T> void addColumn(SQLiteDatabase db, Class<T> cls) {
        // 获取操作表名称
        String tableName = "";
        if (cls.isAnnotationPresent(Table.class)) {
            Table table = cls.getAnnotation(Table.class);
            tableName = table.name();
        }
        // 容错处理
        if (null == tableName || tableName.trim().length() == 0) {
            Log.d(TAG, "想要映射的实体[" + cls.getName() + "],未注解@Table(name=\"?\"),被跳过");
            return;
        }
        // 获取所有方法，准备拼接添加字段语句
        List<Method> methodList = joinMethods(cls.getDeclaredMethods());
        // 遍历方法
        for (Method method : methodList) {
            // 如果有Column注解则执行
            if (!method.isAnnotationPresent(Column.class)) {
                continue;
            }

            Column column = method.getAnnotation(Column.class);
            // Skip columns that the table already has.
            if (checkIfColumnExist(db, tableName, column.name())) {
                continue;
            }
            // 获取字段类型，判断如果是未声明字段类型，则设置默认的字段类型
            String fieldType = "";
            if (column.type().equals("")) {
                Class<?> returnType = method.getReturnType();
                fieldType = getColumnType(returnType);
            } else {
                fieldType = column.type();
            }
            StringBuffer create = new StringBuffer();
            // SQLite's ALTER TABLE adds one column per statement, so each missing column is
            // executed on its own.
            create.append(" ALTER TABLE ").append(tableName).append(" ADD ");
            String name = column.name() + " " + fieldType;
            create.append(name);
            // 处理如char(6) 这种情况
            if (column.length() != 0) {
                create.append("(" + column.length() + ")");
            }
            // 默认值
            if (!"".equals(column.defaultValue())) {
                create.append(" DEFAULT " + column.defaultValue());
            }

            if (method.isAnnotationPresent(Id.class)) {
                create.append(" primary key autoincrement");
            }
            create.append(" ;");

            String sql = create.toString();
            Log.d(TAG, "add column [" + column.name() + "]: " + sql);
            db.execSQL(sql);
        }
    }

    private static boolean checkIfColumnExist(SQLiteDatabase database, String tableName, String
            columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Looks the name up among the table's actual result columns.
            cursor = database.rawQuery("select * from " + tableName + " limit 0", null);
            if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkIfColumnExist..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断数据库中是否已经存在该表的快捷方法
     */
    private static boolean checkIfTableExist(SQLiteDatabase database, String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select * from sqlite_master where type='table' and name= ?";
            // The name is bound as a parameter, and any returned row means sqlite_master lists a
            // table by that name.
            cursor = database.rawQuery(sql, new String[] {
                    tableName
            });
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkIfTableExist..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static <T> void createColumnByClasses(SQLiteDatabase db, Class<?>[] classesMapping) {
        for (Class<?> cls : classesMapping) {
            addColumn(db, cls);
        }
    }

    /**
     * DropTable
     */
    public static <T> void dropTable(SQLiteDatabase db, Class<T> cls) {
        // 获取操作表名称
        String tableName = "";
        if (cls.isAnnotationPresent(Table.class)) {
            Table table = cls.getAnnotation(Table.class);
            tableName = table.name();
        }

        // IF EXISTS keeps the statement from failing for a table that was never created.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        Log.d(TAG, "dropTable[" + tableName + "]:" + sql);
        db.execSQL(sql);
    }

    public static <T> void dropTablesByClasses(SQLiteDatabase db, Class<?>[] classesMapping) {
        for (Class<?> cls : classesMapping) {
            dropTable(db, cls);
        }
    }

    /**
     * 返回类型映射数据库类型
     */
    private static String getColumnType(Class<?> type) {
        String value;
        // String maps to TEXT and int/Integer to INTEGER; every other return type, such as long or
        // boolean, also becomes TEXT.
        if (String.class == type) {
            value = "TEXT";
        } else if ((Integer.TYPE == type) || (Integer.class == type)) {
            value = "INTEGER";
        } else {
            value = "TEXT";
        }
        return value;
    }

    /**
     * 再次组装，将主键放第一位
     */
    public static List<Method> joinMethods(Method[] methods) {
        // Keyed by column name: a duplicate name keeps its first insertion position, but the later
        // method replaces it. Otherwise the order follows getDeclaredMethods, which Java does not
        // guarantee.
        Map<String, Method> methodsMap = new LinkedHashMap<>();
        for (Method method : methods) {
            Column c = method.getAnnotation(Column.class);
            if (c != null) {
                methodsMap.put(c.name(), method);
            }
        }

        List<Method> mList = new ArrayList<>();
        for (String str : methodsMap.keySet()) {
            Method method = methodsMap.get(str);
            if (method.isAnnotationPresent(Id.class)) {
                // Each @Id method is inserted at index 0, so with several of them the last one
                // seen ends up first.
                mList.add(0, method);
            } else {
                mList.add(method);
            }
        }
        return mList;
    }
}
