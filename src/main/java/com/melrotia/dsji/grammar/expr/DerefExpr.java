/*
 * Implements @-dereferencing: the argument's value must be a String naming a variable, whose value
 * is looked up through a NamedReference, and this repeats derefCount times. With x = "y", y = 5
 * and a count of 1, the result is 5.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class DerefExpr
        extends ExprWithoutDelegate {

    private final int derefCount;

    public DerefExpr(final int derefCount, final GenericExpr arg) {
        super("derefExpr", false, arg);
        this.derefCount = derefCount;
    }


    private int getDerefCount() { return this.derefCount; }


    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {

        GenericExpr expr = getExpr(0);
        String derefName = expr.getName();

        // The first value comes from the argument itself, evaluated in this expression's own
        // context.
        Object derefValue = expr.evaluateAndGetValue(evalContext, variables, exprContext);
        for (int i = 0; i < getDerefCount(); i++) {
            // Each step needs a String; a null or other value raises an error naming the
            // expression or variable that produced it and its type.
            if (derefValue == null || !(derefValue instanceof String))
                throw new StatementException("@ applies only to String values (%s is type %s).",
                                             derefName,
                                             (derefValue == null) ? "null" : derefValue.getClass().getSimpleName());

            derefName = (String)derefValue;
            // Each step builds a fresh reference and context, so the next lookup uses the name
            // just read.
            expr = new NamedReference(derefName);
            final ExprContext newExprContext = expr.newExprContext("Deref Expr", exprContext);
            derefValue = expr.evaluateAndGetValue(evalContext, variables, newExprContext);
        }

        // With a count of 0 the loop is skipped and the argument's value is returned unchanged.
        return ExprValue.create(evalContext, this, derefValue);
    }

    @Override
    public String toString() {
        return String.format("@%s", getExpr(0));
    }
}
