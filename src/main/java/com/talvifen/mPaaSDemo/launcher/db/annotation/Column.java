/*
 * Runtime annotation on a getter naming its column; an empty type means "infer from return type",
 * and length 0 adds no size suffix.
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
public @interface Column {

    public String name();

    public String type() default "";

    public int length() default 0;

    public String defaultValue() default "";

}
