/*
 * Logical negation of a single child expression. validateTypes checks the child's static type
 * against Boolean and reports Boolean. At run time the child's value must be a Boolean, otherwise
 * a StatementException names the child.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class NotExpr
        extends ExprWithDelegate
{
    public NotExpr(final GenericExpr expr)
    {
        super(false, expr);
    }

    @Override
    public Class<?> validateTypes(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final GenericExpr childExpr = getExpr(0);
        final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
        // A child whose static type does not match Boolean is rejected here before any evaluation.
        validateClassMatch(Boolean.class, childExpr.validateTypes(evalContext, variables, childExprContext));
        return Boolean.class;
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final Object obj = getValue(evalContext, variables, exprContext, 0);
        // A null child value fails this test and falls through to the exception rather than being
        // treated as false.
        if (obj != null && obj instanceof Boolean)
        {
            final boolean retval = (Boolean)obj;
            // Example: a child evaluating to true produces false.
            return ExprValue.create(evalContext, this, !retval);
        }

        throw new StatementException("Not a boolean value: %s", getExpr(0));
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        // Always Boolean, answered without looking at or evaluating the child.
        return Boolean.class;
    }

    @Override
    public String toString()
    {
        return String.format("!(%s)", getExpr(0));
    }
}
