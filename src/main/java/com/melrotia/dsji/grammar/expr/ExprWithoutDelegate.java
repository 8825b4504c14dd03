/*
 * Base for expressions that compute their own value instead of relying on operand evaluation
 * first. The varargs constructor turns a null array, or an array holding a single null, into an
 * empty list, so an expression built without an operand has no children to visit.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Arrays;
import java.util.List;

public abstract class ExprWithoutDelegate
        extends AbstractExpr {

    protected ExprWithoutDelegate(final String name, final boolean topLevelExpr, final List<GenericExpr> exprList) {
        super(name, topLevelExpr, exprList);
    }

    protected ExprWithoutDelegate(final String name, final boolean topLevelExpr, final GenericExpr... exprs) {
        super(name,
              topLevelExpr,
              ((exprs == null) || ((exprs.length == 1) && (exprs[0] == null))) ? Lists.newArrayList() : Arrays.asList(exprs));
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        // The default asks getValue for a raw object and wraps it; subclasses that build their
        // ExprValue directly override this method.
        final Object retval = getValue(evalContext, variables, exprContext);
        return ExprValue.create(evalContext, this, retval);
    }
}
