package com.melrotia.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A package annotation holding a version and a date.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface VersionAnnotation {
    /**
     * Get the Version for the package.
     *
     * @return the version string
     */
    String version();

    /**
     * Get the date for the package.
     *
     * @return the date string
     */
    String date();
}
