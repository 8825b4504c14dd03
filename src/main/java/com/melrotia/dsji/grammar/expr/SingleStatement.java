/*
 * Wraps one top-level expression as a statement terminated by a semicolon. Validation rejects a
 * child that is not a top-level expression before the inherited checks run. Evaluation runs the
 * child, copies any continue, break or return signal from the child's context onto this node's
 * context, and returns the child's value.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class SingleStatement
        extends ExprWithoutDelegate
{
    public SingleStatement(final GenericExpr expr)
    {
        super("stmt", true, expr);
    }

    @Override
    public void validateExpr()
            throws ParserException
    {
        final GenericExpr childExpr = getExpr(0);
        // The child's own isTopLevelExpr decides whether it may stand as a statement; anything
        // else fails at parse time with the child in the message.
        if (!childExpr.isTopLevelExpr())
        {
            throw new ParserException("Not a top level statement " + childExpr);
        }
        super.validateExpr();
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final GenericExpr childExpr = getExpr(0);
        final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
        childExpr.evaluate(evalContext, variables, childExprContext);

        // The three signals are checked independently, so more than one can be passed on from the
        // same child.
        if (childExpr.containsContinueStmt(childExprContext))
        {
            setContainsContinueStmt(exprContext, true); // Pass it on
        }

        if (childExpr.containsBreakStmt(childExprContext))
        {
            setContainsBreakStmt(exprContext, true); // Pass it on
        }

        if (childExpr.containsReturnStmt(childExprContext))
        {
            setReturnStmtValue(exprContext, childExpr.getReturnStmtValue(childExprContext)); // Pass it on
        }

        // The value is read from the child in its own context after evaluate has run.
        return childExpr.getExprValue(evalContext, variables, childExprContext);
    }

    @Override
    public String toString()
    {
        return String.format("%s;", getExpr(0));
    }
}
