/*
 * Wraps the target expression on the left side of an assignment. Evaluating it only calls init on
 * the context and returns this node, so the wrapped expression is not evaluated here.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.polydsl.grammar.StatementException;

public class LhsExpr
        extends ExprWithoutDelegate
{
    public LhsExpr(final GenericExpr lhs)
    {
        super("LHS var", false, lhs);
    }

    public GenericExpr getLhsExpr()
    {
        return getExpr(0);
    }

    @Override
    public GenericExpr evaluate(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        // Returning this rather than a value lets the caller reach the wrapped target through
        // getLhsExpr.
        init(exprContext);
        return this;
    }

    @Override
    public String toString()
    {
        return getLhsExpr().toString();
    }
}
