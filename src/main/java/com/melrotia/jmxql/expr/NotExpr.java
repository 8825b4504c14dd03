/*
 * Boolean node for a leading "not": it always negates its one child's query, unlike statement
 * nodes whose negation depends on their operator slot.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;

import javax.management.Query;
import javax.management.QueryExp;

public class NotExpr extends AbstractQueryExpr {
    public NotExpr(final GenericQueryExpr expr) {
        super("not expr", null, expr);
    }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        return Query.not(getQueryExp(0));
    }

    @Override
    public String toString() { return "not " + getExpr(0); }
}
