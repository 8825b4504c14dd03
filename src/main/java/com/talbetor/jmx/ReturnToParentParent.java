/*
 * Marker annotation for methods, with no elements, kept at runtime so that reflection can find it.
 */
package com.talbetor.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ReturnToParentParent {
}
