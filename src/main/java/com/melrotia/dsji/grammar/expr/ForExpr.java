/*
 * Evaluates a C-style for loop whose four child expressions are held by position: initializer,
 * predicate, repeat step and body. computeExprValue runs the initializer once. On each pass it
 * then tests the predicate, runs the body while the predicate is true, and runs the repeat step
 * only when the body raised neither a break nor a return. A return inside the body is copied into
 * this loop's own context before leaving, so it reaches the enclosing expression, and the loop
 * itself always yields the null value.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

public class ForExpr
        extends ExprWithoutDelegate {
    public ForExpr(final GenericExpr initExpr,
                   final GenericExpr predExpr,
                   final GenericExpr repeatExpr,
                   final GenericExpr actionExpr) {
        super("for", true, initExpr, predExpr, repeatExpr, actionExpr);
    }

    private GenericExpr getInitExpr() {
        return getExpr(0);
    }

    private GenericExpr getPredExpr() {
        return getExpr(1);
    }

    private GenericExpr getRepeatExpr() {
        return getExpr(2);
    }

    private GenericExpr getActionExpr() {
        return getExpr(3);
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        this.getInitExpr().validateExpr();
        this.getPredExpr().validateExpr();
        this.getRepeatExpr().validateExpr();
        this.getActionExpr().validateExpr();
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        final GenericExpr initExpr = getInitExpr();
        final GenericExpr predExpr = getPredExpr();
        final GenericExpr repeatExpr = getRepeatExpr();
        final GenericExpr actionExpr = getActionExpr();
        // Child contexts are looked up once, before the loop, so every pass works in the same four
        // child context objects.
        final ExprContext initExprContext = exprContext.getChildExprContext(initExpr);
        final ExprContext predExprContext = exprContext.getChildExprContext(predExpr);
        final ExprContext repeatExprContext = exprContext.getChildExprContext(repeatExpr);
        final ExprContext actionExprContext = exprContext.getChildExprContext(actionExpr);
        // Execute initializer
        initExpr.evaluate(evalContext, variables, initExprContext);
        while (true) {
            // Test predicate expression
            predExpr.evaluate(evalContext, variables, predExprContext);
            // Running the predicate and reading its result are separate calls here: evaluate runs
            // it, then getValue reads the result from predExprContext.
            final Object predicate = predExpr.getValue(evalContext, variables, predExprContext);
            // The predicate must produce a Boolean. Null or any other type, such as an Integer 1,
            // ends the loop with a StatementException rather than being coerced.
            if (predicate != null &&
                predicate instanceof Boolean) {
                if ((Boolean) predicate) {
                    actionExpr.evaluate(evalContext, variables, actionExprContext);
                    // Break is checked before return, so if the body reports both, the loop ends
                    // without passing a return value on.
                    if (!actionExpr.containsBreakStmt(actionExprContext)) {
                        if (!actionExpr.containsReturnStmt(actionExprContext)) {
                            // execute repeat expression
                            repeatExpr.evaluate(evalContext, variables, repeatExprContext);
                        }
                        else {
                            // If a return value has been emitted, pass it back one more
                            this.setReturnStmtValue(exprContext,
                                                    actionExpr.getReturnStmtValue(actionExprContext));
                            break;
                        }
                    }
                    else {
                        // Break from the loop if a break statement was encountered
                        break;
                    }
                }
                else {
                    // Break from loop if predicate is false
                    break;
                }
            }
            else {
                throw new StatementException("Predicate not a boolean value: %s", predExpr);
            }
        }
        // Reached only by leaving the loop; a return value travels through setReturnStmtValue, not
        // through this result.
        return ExprValue.NULL_VALUE;
    }

    @Override
    public String toIndentedString(final int indent) {
        final PrintString ps = new PrintString();
        ps.printf("\n%sfor (%s; %s; %s)", Utils.sp(indent), this.getInitExpr(), this.getPredExpr(),
                  this.getRepeatExpr());
        // A StatementList body is printed on the header line at the same indent and lays out its
        // own block; any other body goes on a new line one Inc step deeper.
        if (this.getActionExpr() instanceof StatementList) {
            ps.printf(" %s", this.getActionExpr().toIndentedString(indent));
        }
        else {
            ps.printf("\n%s", this.getActionExpr().toIndentedString(indent + Inc));
        }
        return ps.toString();
    }

    @Override
    public String toString() {
        return String.format("for (%s; %s; %s) %s",
                             this.getInitExpr(),
                             this.getPredExpr(),
                             this.getRepeatExpr(),
                             this.getActionExpr());
    }
}
