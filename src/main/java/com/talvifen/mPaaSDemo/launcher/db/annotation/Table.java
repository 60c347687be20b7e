/*
 * Runtime annotation giving a model class its table name; classes without a non-blank name are
 * skipped when creating tables or adding columns.
 */
package com.talvifen.mPaaSDemo.launcher.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {
    ElementType.TYPE
})
public @interface Table {

    public String name();// 表名

}
