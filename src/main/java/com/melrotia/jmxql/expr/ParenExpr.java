/*
 * Grouping node that passes its child's query through unchanged and prints it in parentheses; it
 * overrides only getQueryExp, so asking it for a value reaches the base class and throws.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;

import javax.management.QueryExp;

public class ParenExpr extends AbstractQueryExpr {
    public ParenExpr(final GenericQueryExpr expr) {
        super("paren expr", null, expr);
    }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        return getQueryExp(0);
    }

    @Override
    public String toString() { return String.format("(%s)", getExpr(0)); }
}
