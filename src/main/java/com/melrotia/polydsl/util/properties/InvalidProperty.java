/*
 * Error for a bad property value, formatted the same way and handled as a
 * CommandLineArgumentException.
 */
package com.melrotia.polydsl.util.properties;

import com.melrotia.polydsl.util.args.CommandLineArgumentException;

public class InvalidProperty
        extends CommandLineArgumentException {
    private static final long serialVersionUID = -5342435932835661641L;

    public InvalidProperty(final String format,
                           final Object... args) {
        super(format, args);
    }
}
