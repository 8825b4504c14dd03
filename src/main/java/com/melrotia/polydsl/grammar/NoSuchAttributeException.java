/*
 * Statement error for an unknown attribute name.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.util.Utils;

public class NoSuchAttributeException
        extends StatementException {
    private static final long serialVersionUID = 7303127384197816027L;

    public NoSuchAttributeException(final String type) {
        // The name is quoted by Utils.quote before it is formatted into the message.
        super("No such attribute: %s", Utils.quote(type));
    }
}
