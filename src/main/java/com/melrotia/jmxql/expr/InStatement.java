/*
 * Query node for "x in (a, b, ...)": the tested value is kept apart from the child list, which
 * holds the candidate values. getQueryExp turns each candidate into a ValueExp in list order and
 * passes them to Query.in; a non-null first constructor argument negates the result.
 */
package com.melrotia.jmxql.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ValueExp;

public class InStatement extends AbstractQueryExpr implements GenericQueryExpr {

    private final GenericQueryExpr inExpr;

    public InStatement(final JmxQLOperator not,
                       final GenericQueryExpr inExpr,
                       final List<GenericQueryExpr> exprList) {
        // Only the candidates go into the inherited child list, so getExpr(i) and getValueExp(i)
        // index candidates, not the tested value.
        super("in stmt", not, exprList);
        this.inExpr = inExpr;
    }

    private GenericQueryExpr getInExpr() { return this.inExpr; }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        final List<ValueExp> valueExpList = Lists.newArrayList();
        for (final GenericQueryExpr expr : getExprList()) {
            valueExpList.add(expr.getValueExp());
        }

        final QueryExp retval = Query.in(getInExpr().getValueExp(),
                                             valueExpList.toArray(new ValueExp[valueExpList.size()]));
        return applyNot(retval);
    }

    @Override
    public String toString() {
        final List<String> strList = Lists.newArrayList();
        for (final GenericQueryExpr expr : getExprList()) {
            strList.add(expr.toString());
        }

        // Example: x, negated, with candidates 1 and 2 prints "x not in (1, 2)".
        return String.format("%s %s (%s)", getInExpr(), getNotStr("in"), Joiner.on(", ").join(strList));
    }
}
