/*
 * Wraps an already computed ExprValue as an expression node, so a value can be passed where a
 * GenericExpr is expected. The constructor creates, initializes and fills its own context.
 * evaluate ignores its arguments and returns the node unchanged, so the stored value is not
 * recomputed.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class IntermediateExpr
        extends ExprWithoutDelegate {
    private final ExprContext exprContext;

    public IntermediateExpr(final ExprContext exprContext, final String name, final ExprValue exprValue) {
        super(name, false);
        this.exprContext = super.newExprContext("Intermediate Expr", exprContext);
        this.init(this.exprContext);
        this.setExprValue(this.exprContext, exprValue);
    }

    public ExprContext getIntermediateExprContext() {
        return this.exprContext;
    }

    @Override
    public GenericExpr evaluate(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext)
            throws StatementException {
        return this;
    }

    @Override
    public String toString() {
        return this.getIntermediateExprContext().toString();
    }
}
