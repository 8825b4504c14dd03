/*
 * Query node for "x between a and b": the three children are, in order, the tested value, the
 * lower bound and the upper bound, turned into Query.between, which holds when the value lies
 * within both bounds inclusive. A non-null first constructor argument negates the test, and
 * toString then prints "not between".
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.Query;
import javax.management.QueryExp;

public class BetweenStatement extends AbstractQueryExpr implements GenericQueryExpr {
    public BetweenStatement(final JmxQLOperator not,
                            final GenericQueryExpr e,
                            final GenericQueryExpr e1,
                            final GenericQueryExpr e2) {
        super("between statement", not, e, e1, e2);
    }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        final QueryExp retval = Query.between(getValueExp(0), getValueExp(1), getValueExp(2));
        return applyNot(retval);
    }

    @Override
    public String toString() { return String.format("%s %s %s and %s", getExpr(0), getNotStr("between"), getExpr(1), getExpr(2)); }
}
