/*
 * Parenthesised expression. Evaluation passes straight to its single child in the child's own
 * context and returns the child's value unchanged, while toString restores the parentheses.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class ParenExpr
        extends ExprWithoutDelegate
{
    public ParenExpr(final GenericExpr expr)
    {
        super("paren expr", false, expr);
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final GenericExpr childExpr = getExpr(0);
        final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
        // Evaluation and value retrieval happen together on the child, so this node adds no value
        // of its own.
        return childExpr.evalAndGetExprValue(evalContext, variables, childExprContext);
    }

    @Override
    public String toString()
    {
        return String.format("(%s)", getExpr(0));
    }
}
