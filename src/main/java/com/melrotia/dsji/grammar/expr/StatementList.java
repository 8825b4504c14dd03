/*
 * A block of statements in braces. Validation rejects any non-null child that is not a top-level
 * expression. Evaluation runs the non-null children in order, and the block's value is that of the
 * last child evaluated. The first child that signals continue, break or return stops the loop, and
 * its signal is copied onto the block's context so enclosing code sees it. Null entries are
 * skipped in validation, evaluation and printing.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.List;

public class StatementList
        extends ExprWithoutDelegate
{
    public StatementList(final List<GenericExpr> exprList)
    {
        super("stmt list", true, exprList);
    }

    @Override
    public void validateExpr()
            throws ParserException
    {
        for (final GenericExpr childExpr : getExprList())
        {
            if (childExpr != null && !childExpr.isTopLevelExpr())
            {
                throw new ParserException("Not a top level statement " + childExpr);
            }
        }
        super.validateExpr();
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        // Stays null for an empty list or one with only null entries, so such a block yields a
        // null value.
        Object retval = null;

        // Return value is last value
        for (final GenericExpr childExpr : getExprList())
        {
            if (childExpr != null)
            {
                final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
                // The value of a child that stops the loop, such as a return, still becomes the
                // block's value.
                retval = childExpr.evaluateAndGetValue(evalContext, variables, childExprContext);

                // Continue is tested before break, and break before return. Only the first match
                // is passed on because each one leaves the loop. Example: in {a; continue; b;}, b
                // is never evaluated.
                if (childExpr.containsContinueStmt(childExprContext))
                {
                    setContainsContinueStmt(exprContext, true); // Pass it on
                    break;
                }

                if (childExpr.containsBreakStmt(childExprContext))
                {
                    setContainsBreakStmt(exprContext, true); // Pass it on
                    break;
                }

                if (childExpr.containsReturnStmt(childExprContext))
                {
                    setReturnStmtValue(exprContext, childExpr.getReturnStmtValue(childExprContext)); // Pass it on
                    break;
                }
            }
        }

        return ExprValue.create(evalContext, this, retval);
    }

    @Override
    public String toIndentedString(final int indent)
    {
        final PrintString ps = new PrintString();
        ps.printf("{\n", Utils.sp(indent));
        for (final GenericExpr expr : getExprList())
        {
            if (expr != null)
            {
                // Each child goes on its own line at indent + Inc, while the closing brace below
                // uses indent itself.
                ps.println(expr.toIndentedString(indent + Inc));
            }
        }
        ps.printf("%s}", Utils.sp(indent));
        return ps.toString();
    }

    @Override
    public String toString()
    {
        return String.format("{%s}", Joiner.on(" ").join(exprListToStringList()));
    }
}
