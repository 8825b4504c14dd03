/*
 * Postfix .name field access in a reference chain. It carries only the attribute name and no
 * sub-expressions. When evaluated, it asks the target expression for that field, using a static
 * lookup when the target is a static reference and an instance lookup otherwise.
 */
package com.melrotia.dsji.grammar.reference;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class AttributeReference
        extends ComputedReference {

    private final String attributeName;

    public AttributeReference(final String attributeName) {
        // Passing null leaves the inherited expression list empty, so getComputedExpr returns null
        // for every index.
        super(null);
        this.attributeName = attributeName;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    @Override
    public Object getComputedReferenceValue(final DsjiEvaluationContext evalContext,
                                            final Variables variables,
                                            final ExprContext computedExprContext,
                                            final GenericExpr expr,
                                            final ExprContext exprContext) throws StatementException {

        final String name = this.getAttributeName();
        // The target decides whether the reference is static, and the matching field lookup runs
        // in the caller's exprContext. With no arguments to evaluate, computedExprContext is not
        // consulted.
        return expr.isStaticReference(exprContext)
               ? expr.getStaticFieldValue(evalContext, variables, exprContext, name)
               : expr.getFieldValue(evalContext, variables, exprContext, name);
    }

    public String toString() {
        return "." + this.getAttributeName();
    }
}
