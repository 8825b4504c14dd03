/*
 * Conditional expression pred ? trueExpr : falseExpr, which also accepts a missing false branch.
 * It evaluates the predicate and requires a Boolean, then evaluates only the chosen branch. Any
 * continue, break or return signal from that branch is copied onto this node's context, and the
 * branch's value is returned.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class TernaryExpr
        extends ExprWithoutDelegate
{
    public TernaryExpr(final GenericExpr pred, final GenericExpr trueExpr, final GenericExpr falseExpr)
    {
        // Children sit in fixed slots (0 predicate, 1 true branch, 2 false branch), and the
        // getters below read them by these indexes.
        super("ternary", true, pred, trueExpr, falseExpr);
    }

    @Override
    public void validateExpr()
            throws ParserException
    {
        // Each child is validated explicitly after the inherited checks; the false branch is
        // skipped when absent.
        super.validateExpr();
        getPredExpr().validateExpr();
        getTrueExpr().validateExpr();
        if (getFalseExpr() != null)
        {
            getFalseExpr().validateExpr();
        }
    }

    protected GenericExpr getPredExpr()
    {
        return getExpr(0);
    }

    protected GenericExpr getTrueExpr()
    {
        return getExpr(1);
    }

    protected GenericExpr getFalseExpr()
    {
        return getExpr(2);
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        final GenericExpr predExpr = getPredExpr();
        final ExprContext predExprContext = exprContext.getChildExprContext(predExpr);
        final Object predicate = predExpr.evaluateAndGetValue(evalContext, variables, predExprContext);

        // A null or non-Boolean predicate skips both branches and throws, naming the predicate
        // expression.
        if (predicate != null && predicate instanceof Boolean)
        {
            final GenericExpr actionExpr = ((Boolean)predicate).booleanValue() ? getTrueExpr() : getFalseExpr();
            // Example: a false predicate with no false branch returns NULL_VALUE and evaluates
            // nothing further.
            if (actionExpr == null)
            {
                return ExprValue.NULL_VALUE;
            }

            final ExprContext actionExprContext = exprContext.getChildExprContext(actionExpr);
            // Signals and the value are read from the expression that evaluate returns, in the
            // branch's own context.
            final GenericExpr retval = actionExpr.evaluate(evalContext, variables, actionExprContext);

            if (retval.containsContinueStmt(actionExprContext))
            {
                setContainsContinueStmt(exprContext, true); // Pass it on
            }

            if (retval.containsBreakStmt(actionExprContext))
            {
                setContainsBreakStmt(exprContext, true); // Pass it on
            }

            if (retval.containsReturnStmt(actionExprContext))
            {
                setReturnStmtValue(exprContext, retval.getReturnStmtValue(actionExprContext)); // Pass it on
            }

            return retval.getExprValue(evalContext, variables, actionExprContext);
        }

        throw new StatementException("Predicate not a boolean value: %s", predExpr);
    }

    @Override
    public String toString()
    {
        // With no false branch, String.format prints the word null after the colon.
        return String.format("%s ? %s : %s", getPredExpr(), getTrueExpr(), getFalseExpr());
    }
}
