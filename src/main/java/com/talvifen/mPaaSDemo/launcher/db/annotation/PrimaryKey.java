/*
 * Memberless runtime marker annotation that may be placed on methods.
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
public @interface PrimaryKey {

}
