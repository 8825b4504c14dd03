/*
 * A return statement with an optional value. It evaluates the child if there is one and records
 * the result on the context as the return value. It also returns the same value as its own.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class ReturnExpr
        extends ExprWithoutDelegate
{
    public ReturnExpr(final GenericExpr expr)
    {
        super("return", true, expr);
    }

    private boolean isWithArgs()
    {
        return getExprList().size() > 0;
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final GenericExpr childExpr = getExpr(0);

        final ExprValue retval;
        // With no child, NULL_VALUE is both the recorded return value and the result.
        if (childExpr == null)
        {
            retval = ExprValue.NULL_VALUE;
        }
        else
        {
            final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
            retval = childExpr.evalAndGetExprValue(evalContext, variables, childExprContext);
        }

        // This is the same setter SingleStatement, StatementList and TernaryExpr use to pass a
        // return upward, so the value travels out through enclosing statements.
        setReturnStmtValue(exprContext, retval);
        return retval;
    }

    @Override
    public String toString()
    {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("return");
        // isWithArgs checks the list size, so a return with no child prints as the bare word.
        if (isWithArgs())
        {
            sbuf.append(" ");
            sbuf.append(getExpr(0));
        }
        return sbuf.toString();
    }
}
