/*
 * Test helper that parses a JmxQL query string with the supplied grammar into a JMX QueryExp, and
 * forwards to JUnit's assertTrue and assertFalse.
 */
package com.talbetor.util;

import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.jmxql.grammar.JmxQLParser;

import javax.management.QueryExp;

import org.junit.Assert;

public class JmxQLTestSupport {

    private final JmxQLGrammar grammar;

    public JmxQLTestSupport(final JmxQLGrammar grammar) {
        this.grammar = grammar;
    }

    public JmxQLGrammar getGrammar() {
        return this.grammar;
    }

    public QueryExp evalJmxQLQuery(final String input)
            throws JmxQLException {

        // Any exception thrown while parsing or building the expression is wrapped in
        // JmxQLException, so callers only need to handle that one type.
        try {
            final JmxQLParser parser = getGrammar()
                    .newParser(input, true);
            final GenericQueryExpr expr = parser.jmxQLExpr();
            return expr.getQueryExp();
        }

        catch (Exception e) {
            throw new JmxQLException(e);
        }
    }

    public static void assertTrue(boolean val) {
        Assert.assertTrue(val);
    }

    public static void assertFalse(boolean val) {
        Assert.assertFalse(val);
    }
}
