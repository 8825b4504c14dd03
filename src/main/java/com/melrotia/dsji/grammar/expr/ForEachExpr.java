/*
 * Implements for (var : source) action. The source is evaluated once, in its child context, and
 * must be an Iterable or a Java array. For each element the loop variable is assigned through
 * Variables, then the action is evaluated in its own child context. A break or return in the
 * action ends the loop early, and a return value is copied up into this context; the expression's
 * own value is always the null value.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;

public class ForEachExpr
        extends ExprWithoutDelegate {

    /**
     * Name of the loop variable that each element is assigned to before the action runs.
     */
    private final String varName;

    public ForEachExpr(final String varName, final GenericExpr sourceExpr, final GenericExpr actionExpr) {
        super("for each", true, sourceExpr, actionExpr);
        this.varName = varName;
    }

    private String getVarName() { return this.varName; }

    private GenericExpr getSourceExpr() { return getExpr(0); }

    private GenericExpr getActionExpr() { return getExpr(1); }

    @Override
    public void validateExpr()
            throws ParserException {
        // Validates this expression, then the source and the action expressions.
        super.validateExpr();
        getSourceExpr().validateExpr();
        getActionExpr().validateExpr();
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {

        final GenericExpr sourceExpr = getSourceExpr();

        final ExprContext sourceExprContext = exprContext.getChildExprContext(sourceExpr);
        final Object vals = sourceExpr.evaluateAndGetValue(evalContext, variables, sourceExprContext);

        // A null source is an error rather than an empty loop.
        if (vals == null)
            throw new StatementException("Cannot iterate over a null value");

        // Iterable is tested first; arrays, including primitive ones, go through reflective
        // Array.get, which boxes each element, so an int[] {1, 2} yields Integer 1 and then 2.
        if (!(vals instanceof Iterable)) {
            if (vals.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(vals); i++) {
                    final boolean shouldExitLoop = evaluate(evalContext, variables, exprContext, Array.get(vals, i));
                    if (shouldExitLoop)
                        return ExprValue.NULL_VALUE;
                }
                return ExprValue.NULL_VALUE;
            }
            else {
                // Any other value, such as a String, is rejected.
                throw new StatementException("Not an iterable or an array value: %s", sourceExpr);
            }
        }
        else {
            for (final Object obj : (Iterable)vals) {
                final boolean shouldExitLoop = evaluate(evalContext, variables, exprContext, obj);
                if (shouldExitLoop)
                    break;
            }
            return ExprValue.NULL_VALUE;
        }
    }

    /**
     * Runs one iteration with obj as the loop variable and returns true when the loop must stop.
     */
    private boolean evaluate(final DsjiEvaluationContext evalContext,
                             final Variables variables,
                             final ExprContext exprContext,
                             final Object obj)
            throws StatementException {
        // The element is wrapped using the session context before being assigned.
        variables.assignExprValue(evalContext,
                                  exprContext,
                                  getVarName(),
                                  ExprValue.create(evalContext.getSessionContext(), obj));

        final GenericExpr actionExpr = getActionExpr();
        final ExprContext actionExprContext = exprContext.getChildExprContext(actionExpr);
        actionExpr.evaluate(evalContext, variables, actionExprContext);

        // Break is checked before return and stops without a return value; continue is not checked
        // here, so the next element simply follows.
        if (actionExpr.containsBreakStmt(actionExprContext)) {
            return true;
        }
        else if (actionExpr.containsReturnStmt(actionExprContext)) {
            // Copies the action's return value into this context so code outside the loop can read
            // it after the early exit.
            setReturnStmtValue(exprContext, actionExpr.getReturnStmtValue(actionExprContext));
            return true;
        }
        return false;
    }

    @Override
    public String toIndentedString(final int indent) {
        final PrintString ps = new PrintString();
        ps.printf("\n%sfor (%s : %s)", Utils.sp(indent), getVarName(), getSourceExpr());
        // A statement block stays on the header line; any other action goes on the next line,
        // indented one step further by Inc.
        if (getActionExpr() instanceof StatementList)
            ps.printf(" %s", getActionExpr().toIndentedString(indent));
        else
            ps.printf("\n%s", getActionExpr().toIndentedString(indent + Inc));
        return ps.toString();
    }

    public String toString() {
        return String.format("for (%s : %s) %s", getVarName(), getSourceExpr(), getActionExpr());
    }

}
