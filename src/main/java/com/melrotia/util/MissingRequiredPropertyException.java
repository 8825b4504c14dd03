/*
 * Unchecked error for an absent required property; key "port" yields the message "port not
 * defined."
 */
package com.melrotia.util;

public class MissingRequiredPropertyException
        extends RuntimeException {
    private static final long serialVersionUID = -6839614850470755201L;

    public MissingRequiredPropertyException(final String s) {
        super(s + " not defined.");
    }
}
