/*
 * Log levels declared from Trace up to Fatal, with a parser for management calls.
 */
package com.melrotia.util;

import javax.management.OperationsException;

public enum LogLevel {
    Trace,
    Debug,
    Info,
    Warn,
    Error,
    Fatal;

    /**
     * Matching is case-sensitive: "Warn" parses, while "WARN" or null becomes an
     * OperationsException.
     */
    public static LogLevel valueForJmx(final String val) throws OperationsException {
        try {
            return valueOf(val);
        }
        catch (Throwable e) {
            throw new OperationsException("Invalid LogLevel value: " + val);
        }
    }
}
