/*
 * Evaluates an instanceof test. The operand is evaluated, the class name given at construction is
 * resolved through getClassForName, and the result is a Boolean from Class.isInstance.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class InstanceOfExpr
        extends ExprWithoutDelegate {
    private final String className;

    public InstanceOfExpr(final GenericExpr expr, final String className) {
        super("instanceof " + className, false, expr);
        this.className = className;
    }

    private String getClassName() {
        return this.className;
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        final GenericExpr childExpr = this.getExpr(0);
        final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
        final Object obj = childExpr.evaluateAndGetValue(evalContext, variables, childExprContext);
        // The name is resolved on every computation, so an unknown class shows up only when the
        // expression runs, as an exception from getClassForName.
        final Class<?> clazz = this.getClassForName(evalContext, this.getClassName());
        // isInstance returns false for a null operand, so null instanceof anything yields false.
        final boolean retval = clazz.isInstance(obj);
        return ExprValue.create(evalContext, this, retval);
    }


    @Override
    public String toString() {
        return String.format("%s instanceof %s", this.getExpr(0), this.getClassName());
    }
}
