/*
 * Evaluates a `new ClassName(args)` expression. Each argument is evaluated in order in its own
 * child context and collected into a Parameters list; the type proxy for the simple class name is
 * then looked up through the session's type manager and asked to run a constructor with those
 * values, and the new object is wrapped as this expression's value.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class ConstructorExpr
        extends ExprWithoutDelegate {

    private final String className;

    public ConstructorExpr(final String className, final List<GenericExpr> exprList) {
        super(className + " constructor", true, exprList);
        this.className = className;
    }

    private String getClassName() { return this.className; }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {

        final Parameters actualParams = new Parameters();
        for (final GenericExpr childExpr : getExprList()) {
            final Object val;
            // A null entry in the argument list becomes a null argument, keeping the positions of
            // the arguments after it.
            if (childExpr == null) {
                val = null;
            }
            else {
                final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
                val = childExpr.evaluateAndGetValue(evalContext, variables, childExprContext);
            }

            actualParams.addParam(val);
        }

        // Look up the type proxy for the class name
        final TypeProxy typeProxy = evalContext.getSessionContext()
                                               .getTypeManager()
                                               .getTypeProxyForSimpleNameWithConstructorCheck(getClassName());
        final Object obj = typeProxy.invokeConstructor(evalContext, actualParams);
        return ExprValue.create(evalContext, this, obj);
    }

    public String toString() {
        // Renders as new Name(a, b) using each argument's own text.
        return String.format("new %s(%s)", getClassName(), Joiner.on(", ").join(exprListToStringList()));
    }
}
