/*
 * Base for the postfix steps applied to an expression. Each step keeps an ordered list of
 * sub-expressions and computes its value against a target expression given by the caller. The
 * array-index and attribute-name queries return null by default, so a subclass overrides only the
 * query that applies to it.
 */
package com.melrotia.dsji.grammar.reference;

import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.HasExprList;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public abstract class ComputedReference
        implements HasExprList {

    /**
     * The list is filled by copying entries in the constructor, so later changes to the caller's
     * list are not seen here.
     */
    private final List<GenericExpr> computedExprList = Lists.newArrayList();

    protected ComputedReference(final List<GenericExpr> exprList) {
        // A null list means there are no sub-expressions, which is how AttributeReference is
        // built.
        if (exprList != null) {
            this.getComputedExprList().addAll(exprList);
        }
    }

    public ExprContext newExprContext(final String name,
                                      final ExprContext oldExprContext) {
        // The new context records this reference as its owner and links back to the previous
        // context.
        return new ExprContext(name, this, oldExprContext);
    }

    protected List<GenericExpr> getComputedExprList() {
        return this.computedExprList;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it affect this
     * reference.
     */
    public List<GenericExpr> getExprList() {
        return this.getComputedExprList();
    }

    public GenericExpr getComputedExpr(final int i) {
        // An out-of-range index returns null instead of throwing. For example, index 0 on an empty
        // list gives null.
        return (i >= 0) && (i < this.getComputedExprList().size()) ? this.getComputedExprList().get(i) : null;
    }

    public Integer getArrayIndex(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext,
                                 final GenericExpr expr) throws StatementException {
        // Null means this step is not an array index. ArrayIndexReference overrides this method.
        return null;
    }

    public String getAttributeName() {
        // Null means this step is not attribute access. AttributeReference overrides this method.
        return null;
    }

    public abstract Object getComputedReferenceValue(final DsjiEvaluationContext evalContext,
                                                     final Variables variables,
                                                     final ExprContext computedExprContext,
                                                     final GenericExpr expr,
                                                     final ExprContext exprContext)
            throws StatementException;

    public String getName() {
        // Produces, for example, "MethodReference computed value".
        return this.getClass().getSimpleName() + " computed value";
    }
}
