/*
 * Checked exception for statement failures whose message is always built with String.format,
 * optionally prefixed by a cause.
 */
package com.melrotia.polydsl.grammar;

public class StatementException
        extends Exception {
    private static final long serialVersionUID = 3322529625770088476L;

    public StatementException(final String format, final Object... args) {
        // Arguments fill the format, e.g. ("No such method: %s", "f") gives "No such method: f".
        super(String.format(format, args));
    }

    public StatementException(final Throwable throwable) {
        // Reuses the cause's message, which may be null.
        super(throwable.getMessage(), throwable);
    }

    public StatementException(final Throwable throwable, final String format, final Object... args) {
        // An IOException with message "disk" and format "reading %s" with "x" gives "IOException
        // [disk] reading x".
        super(String.format("%s [%s] %s", throwable.getClass().getSimpleName(), throwable.getMessage(),
                            String.format(format, args)),
              throwable);
    }
}
