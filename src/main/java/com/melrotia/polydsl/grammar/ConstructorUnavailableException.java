/*
 * Statement error raised when no constructor is available for a named type.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class ConstructorUnavailableException
        extends StatementException {
    private static final long serialVersionUID = -7206883955859402617L;

    public ConstructorUnavailableException(final String type) {
        // The type name is quoted by Utils.quote before it is inserted into the message format.
        super("Constructor for type %s not available.", Utils.quote(type));
    }
}
