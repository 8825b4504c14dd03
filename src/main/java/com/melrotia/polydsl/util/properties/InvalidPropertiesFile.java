/*
 * Error for a properties file that cannot be found or read; as a CommandLineArgumentException it
 * is reported through normal argument-error handling.
 */
package com.melrotia.polydsl.util.properties;

import com.melrotia.polydsl.util.args.CommandLineArgumentException;

public class InvalidPropertiesFile
        extends CommandLineArgumentException {
    private static final long serialVersionUID = -294999811684172678L;

    public InvalidPropertiesFile(final String format, final Object... args) {
        super(format, args);
    }
}
