/*
 * Checked exception for shell command errors whose message is built with String.format, optionally
 * carrying a cause.
 */
package com.talbetor.mbeanshell.grammar;

public class MBeanShellException
    extends Exception {
    private static final long serialVersionUID = -4328261788560315287L;

    public MBeanShellException(final String format, final Object ... args) {
        super(String.format(format, args));
    }

    public MBeanShellException(final Throwable e, final String format, final Object ... args) {
        super(String.format(format, args), e);
    }

    public MBeanShellException(final Exception e) { super(e.getMessage(), e); }
}
