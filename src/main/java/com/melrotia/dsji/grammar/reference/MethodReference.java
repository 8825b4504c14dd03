/*
 * Postfix .name(args) call in a reference chain. The argument expressions are evaluated in order
 * into a Parameters list, and the target expression then invokes the named method, statically when
 * it is a static reference and on its value otherwise. toString rebuilds the call text from the
 * name and the arguments.
 */
package com.melrotia.dsji.grammar.reference;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class MethodReference
        extends ComputedReference {

    private final String methodName;

    /**
     * A null argument list is treated as a call with no arguments.
     */
    public MethodReference(final String methodName, final List<GenericExpr> exprList) {
        super(exprList);
        this.methodName = methodName;
    }

    private String getMethodName() {
        return this.methodName;
    }

    @Override
    public Object getComputedReferenceValue(final DsjiEvaluationContext evalContext,
                                            final Variables variables,
                                            final ExprContext computedExprContext,
                                            final GenericExpr expr,
                                            final ExprContext exprContext) throws StatementException {

        final Parameters actualParams = new Parameters();

        for (final GenericExpr childExpr : this.getComputedExprList()) {
            // Each argument is evaluated in its own child context taken from computedExprContext.
            // A null slot passes null instead of failing.
            final Object val = (childExpr == null)
                               ? null
                               : childExpr.evaluateAndGetValue(evalContext, variables, computedExprContext.getChildExprContext(childExpr));
            // Arguments are added in list order, so their positions match the call site.
            actualParams.addParam(val);
        }

        // The target expression resolves and invokes the method from its name and the argument
        // values. It receives exprContext, not the argument context.
        return expr.isStaticReference(exprContext)
               ? expr.invokeStaticMethod(evalContext, variables, exprContext, this.getMethodName(), actualParams)
               : expr.invokeMethod(evalContext, variables, exprContext, this.getMethodName(), actualParams);
    }

    public String toString() {
        final List<String> strList = Lists.newArrayList();
        for (final GenericExpr childExpr : this.getComputedExprList()) {
            // Null argument slots are left out of the text, so a call whose only slot is null
            // prints as ".m()".
            if (childExpr != null) {
                strList.add(childExpr.toString());
            }
        }
        return String.format(".%s(%s)", this.getMethodName(), Joiner.on(", ").join(strList));
    }
}
