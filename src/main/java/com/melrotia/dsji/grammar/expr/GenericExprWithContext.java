/*
 * Bundles an expression with the evaluation context, variables and expression context it belongs
 * to, so its value can be read later from one object. All four references are fixed at
 * construction.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.polydsl.grammar.StatementException;

public class GenericExprWithContext {
    private final DsjiEvaluationContext evalContext;
    private final Variables             variables;
    private final ExprContext           exprContext;
    private final GenericExpr           genericExpr;

    public GenericExprWithContext(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final ExprContext exprContext,
                                  final GenericExpr genericExpr) {
        this.evalContext = evalContext;
        this.variables = variables;
        this.exprContext = exprContext;
        this.genericExpr = genericExpr;
    }

    public DsjiEvaluationContext getEvalContext() {
        return this.evalContext;
    }

    public Variables getVariables() {
        return this.variables;
    }

    public ExprContext getExprContext() {
        return this.exprContext;
    }

    public GenericExpr getGenericExpr() {
        return this.genericExpr;
    }

    /**
     * Passes the stored triple to getValue and does not call evaluate first, unlike the
     * evaluateAndGetValue path.
     */
    public Object getValue()
            throws StatementException {
        return this.getGenericExpr().getValue(this.getEvalContext(), this.getVariables(), this.getExprContext());
    }
}
