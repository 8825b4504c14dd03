package com.talbetor.util;

import com.melrotia.dsji.util.DsjiTestSupport;
import com.melrotia.polydsl.grammar.DslGrammar;

/**
 * Gives the test support class a TalbeTor-specific type; all behaviour comes from DsjiTestSupport.
 */
public class TalbeTorTestSupport
        extends DsjiTestSupport {

    public TalbeTorTestSupport(final DslGrammar grammar) {
        super(grammar);
    }
}
