/*
 * Checked exception for bad command-line input, with its message built by String.format from the
 * given format string and arguments.
 */
package com.melrotia.polydsl.util.args;

public class CommandLineArgumentException
        extends Exception {
    private static final long serialVersionUID = -1911786614858823009L;

    public CommandLineArgumentException(final String format,
                                        final Object... args) {
        super(String.format(format, args));
    }
}
