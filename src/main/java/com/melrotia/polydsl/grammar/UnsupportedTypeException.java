/*
 * Statement error for a type the shell cannot handle.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class UnsupportedTypeException
        extends StatementException {
    private static final long serialVersionUID = -6630505624185051659L;

    public UnsupportedTypeException(final String type) {
        // The type name is quoted by Utils.quote before formatting.
        super("Unsupported type %s", Utils.quote(type));
    }
}
