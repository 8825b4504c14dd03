/*
 * Shared base for the binary comparison nodes. It stores the operator alongside the two operand
 * expressions passed to the parent, and it reports Boolean.class as the result type regardless of
 * operands.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.ExprWithDelegate;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public abstract class GenericCompare
        extends ExprWithDelegate {
    private final DsjiOperator op;

    protected GenericCompare(final GenericExpr expr0,
                             final DsjiOperator op,
                             final GenericExpr expr1) {
        super(false, expr0, expr1);
        this.op = op;
    }

    /**
     * Subclasses switch on this value in computeExprValue.
     */
    protected DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext)
            throws StatementException {
        return Boolean.class;
    }

    /**
     * Renders left operand, operator and right operand separated by single spaces, using each
     * part's own toString.
     */
    public String toString() {
        return String.format("%s %s %s", this.getExpr(0), this.getOp(), this.getExpr(1));
    }
}
