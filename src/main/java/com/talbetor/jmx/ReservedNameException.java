/*
 * StatementException whose message is "Reserved name " followed by the given text, quoted by
 * Utils.quote.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class ReservedNameException
        extends StatementException {

    private static final long serialVersionUID = 3419997523699569980L;

    public ReservedNameException(String msg) {
        super(String.format("Reserved name %s", Utils.quote(msg)));
    }
}
