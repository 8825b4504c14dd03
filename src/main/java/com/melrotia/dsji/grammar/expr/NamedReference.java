/*
 * Resolves a bare name. A defined variable takes precedence: its stored expression gives the value
 * in the reference's own context. Otherwise a simple class name known to the type manager yields
 * the Class object. A name matching neither throws UndefinedVariableException.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.UndefinedVariableException;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public class NamedReference
        extends ExprWithoutDelegate
{
    public NamedReference(final String name)
    {
        super(name, false);
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        if (variables.isDefined(getName()))
        {
            // The static-reference flag is false when the name is a variable and true only in the
            // class-name branch below.
            setStaticReference(exprContext, false);
            final Reference reference = variables.getReference(getName());
            final GenericExpr referenceExpr = reference.getExpr();
            final ExprContext referenceExprContext = reference.getExprContext();
            // The value comes from the referenced expression in the context saved with the
            // reference, not from this node's context.
            return referenceExpr.getExprValue(evalContext, variables, referenceExprContext);
        }
        else if (evalContext.getTypeManager().isSimpleClassNameDefined(getName()))
        {
            setStaticReference(exprContext, true);
            return ExprValue.create(evalContext, this, getClassForName(evalContext, getName()));
        }

        throw new UndefinedVariableException(getName());
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
