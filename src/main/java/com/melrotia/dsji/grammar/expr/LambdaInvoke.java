/*
 * Evaluates a call to a named variable as a lambda. It resolves the variable and evaluates the
 * expression the variable refers to. If that value is a LambdaExpr, it runs it with this node's
 * argument expressions under a new child context. Any other outcome raises a StatementException
 * that names the variable.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class LambdaInvoke
        extends ExprWithoutDelegate
{
    public LambdaInvoke(final String name, final List<GenericExpr> exprList)
    {
        super(name, true, exprList);
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        if (variables.isDefined(getName()))
        {
            setStaticReference(exprContext, false);
            final Reference reference = variables.getReference(getName());
            // The stored expression is evaluated in the reference's own context, not in the
            // caller's exprContext.
            final Object val = reference.getExpr().getValue(evalContext, variables, reference.getExprContext());
            if (val instanceof LambdaExpr)
            {
                final LambdaExpr lambdaExpr = (LambdaExpr)val;
                final ExprContext lambdaExprContext = lambdaExpr.newExprContext("Lambda Invoke", exprContext);
                // The argument expressions themselves are handed over, not their values, so the
                // lambda decides how to evaluate them.
                final Object retval = lambdaExpr.executeLambdaWithExprs(evalContext, variables, lambdaExprContext, getExprList());
                return ExprValue.create(evalContext, this, retval);
            }
        }

        // Reached both when the name is undefined and when it holds something other than a
        // LambdaExpr.
        throw new StatementException("Unknown lambda expression [%s].", getName());
    }

    @Override
    public String toString()
    {
        return String.format("%s(%s)", getName(), Joiner.on(", ").join(exprListToStringList()));
    }
}
