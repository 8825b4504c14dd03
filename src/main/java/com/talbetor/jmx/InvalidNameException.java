/*
 * Statement error for a rejected name, whose message shows the name quoted by Utils.quote.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class InvalidNameException
        extends StatementException {

    private static final long serialVersionUID = 8824076903198545915L;

    public InvalidNameException(final String name) { super(String.format("Invalid name %s", Utils.quote(name))); }
}
