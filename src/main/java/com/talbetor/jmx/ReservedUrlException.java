/*
 * StatementException whose message is "Reserved url " followed by the given text, quoted by
 * Utils.quote.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

public class ReservedUrlException
        extends StatementException {

    private static final long serialVersionUID = 866737611523307445L;

    public ReservedUrlException(String msg) {
        super(String.format("Reserved url %s", Utils.quote(msg)));
    }
}
