package com.melrotia.polydsl.shell;

/**
 * An error met while a shell reads, parses or evaluates a statement.
 */
public class ShellException
        extends Exception {
    private static final long serialVersionUID = -3320917522365406861L;

    /**
     * Checked, so shell code must catch or declare it; the second form keeps the underlying cause.
     */
    public ShellException(final String message) {
        super(message);
    }

    public ShellException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
