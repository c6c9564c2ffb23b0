/*
 * Declares a table-name annotation for fields, kept at runtime so reflection can read it.
 */
package com.jl.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only fields may carry it; classes and methods cannot.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JLTableName{
    /** 表名称 */
    String value();
}
