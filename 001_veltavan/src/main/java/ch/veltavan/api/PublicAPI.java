/*
 * Annotation kept at run time, so reflection can read it; a bare @PublicAPI means NOVICE, and
 * ADVANCED must be written out.
 */
package ch.veltavan.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, method or constant as part of the public API.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface PublicAPI
{
  IvyScriptVisibility value() default IvyScriptVisibility.NOVICE;
}
