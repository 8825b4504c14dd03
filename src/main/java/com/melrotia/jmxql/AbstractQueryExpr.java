/*
 * Base for the nodes of a parsed query tree, holding a display name, an operator and an ordered
 * list of child nodes. Each subclass overrides getQueryExp when it yields a boolean test, or
 * getValueExp when it yields a value; the defaults throw, so a node used in the wrong role fails
 * with a JmxQLException. Subclasses reach children by position through getValueExp(i) and
 * getQueryExp(i), so the child order set in the constructor is part of each subclass's meaning.
 */
package com.melrotia.jmxql;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ValueExp;

public class AbstractQueryExpr implements GenericQueryExpr {
    private final String                     name;
    private final JmxQLOperator              op;
    private final List<GenericQueryExpr> exprList = Lists.newArrayList();

    /**
     * A null array gives a node with no children.
     */
    protected AbstractQueryExpr(final String name, final JmxQLOperator op, final GenericQueryExpr... exprs) {
        this(name,
                 op,
                 exprs == null ? null : Arrays.asList(exprs)
        );
    }

    protected AbstractQueryExpr(final String name,
                                final JmxQLOperator op,
                                final List<GenericQueryExpr> exprList) {
        this.name = name;
        this.op = op;
        if (exprList != null) {
            getExprList().addAll(exprList);
        }
    }

    @Override
    public String getName() { return this.name; }

    public JmxQLOperator getOp() { return this.op; }

    public List<GenericQueryExpr> getExprList() { return this.exprList; }

    protected GenericQueryExpr getExpr(final int i) { return getExprList().get(i); }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        throw new JmxQLException("Incorrect query expression");
    }

    @Override
    public ValueExp getValueExp() throws JmxQLException {
        throw new JmxQLException("Incorrect query expression");
    }

    @Override
    public ValueExp getValueExp(final int i) throws JmxQLException {
        return getExpr(i).getValueExp();
    }

    @Override
    public QueryExp getQueryExp(final int i) throws JmxQLException {
        return getExpr(i).getQueryExp();
    }

    /**
     * In statement nodes the operator slot marks negation: any non-null operator wraps the result
     * in Query.not, and null returns it unchanged.
     */
    protected QueryExp applyNot(final QueryExp expr) {
        if (getOp() == null) {
            return expr;
        }
        else {
            return Query.not(expr);
        }
    }

    public String getNotStr(final String str) {
        return (getOp() != null) ? ("not " + str) : str;
    }
}
