/*
 * Runtime marker on a @Column getter; its column moves first and is declared primary key
 * autoincrement.
 */
package com.talvifen.mPaaSDemo.launcher.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {
        ElementType.METHOD
})
public @interface Id {

}
