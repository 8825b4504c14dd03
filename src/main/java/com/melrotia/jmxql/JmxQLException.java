/*
 * Checked error for failed query parsing or conversion to JMX queries.
 */
package com.melrotia.jmxql;

public class JmxQLException extends Exception {
    private static final long serialVersionUID = -2907305009251053945L;

    public JmxQLException(final String message) {
        super(message);
    }

    /**
     * The message leads with the cause's class name, e.g. an IllegalStateException with message x
     * gives "IllegalStateException - x"; the next constructor appends " - " and its own message.
     */
    public JmxQLException(final Throwable throwable) {
        super(throwable.getClass().getSimpleName() + " - " + throwable.getMessage(), throwable);
    }

    public JmxQLException(final String message, final Throwable throwable) {
        super(throwable.getClass().getSimpleName() + " - " + throwable.getMessage() + " - " + message, throwable);
    }
}
