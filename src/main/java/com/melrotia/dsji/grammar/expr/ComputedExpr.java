/*
 * Evaluates a chained reference such as p.address[2].line1: the initial expression yields a value,
 * and each ComputedReference in turn derives a new value from the current one. The running value
 * lives in the ExprContext, and the evaluated flag there makes later calls reuse it rather than
 * recompute. getLhsValue stops one reference short, so an assignment can use the final reference
 * (an array index or an attribute name) to write into the container it returns. The
 * static-reference flag of the initial expression reaches only the first step of the chain.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.reference.ArrayIndexReference;
import com.melrotia.dsji.grammar.reference.AttributeReference;
import com.melrotia.dsji.grammar.reference.ComputedReference;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class ComputedExpr
        extends ExprWithoutDelegate {

    /**
     * References in source order after the initial expression; the constructor copies the caller's
     * elements in, so later changes to the caller's list do not reach this one.
     */
    private final List<ComputedReference> computedValueList = Lists.newArrayList();

    public ComputedExpr(final GenericExpr initialExpr,
                        final List<ComputedReference> computedValueList) {
        super("Computed expr for " + initialExpr.getName(), true, initialExpr);
        // A null list leaves the chain empty, so full evaluation yields just the initial
        // expression's value.
        if (computedValueList != null)
            getComputedValueList().addAll(computedValueList);
    }

    public GenericExpr getInitialExpr() { return getExpr(0); }

    private List<ComputedReference> getComputedValueList() { return this.computedValueList; }

    /**
     * Callers need at least one reference in the chain; with an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    private ComputedReference getFinalComputedReference() {
        return this.getComputedValueList().get(getComputedValueList().size() - 1);
    }

    public ExprValue getLhsValue(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext)
            throws StatementException {

        // Evaluates every reference but the last, so for p.address[2] the value returned is
        // p.address, the array that the final index reference targets.
        if (!isEvaluated(exprContext)) {
            final int size = getComputedValueList().size();
            // For a chain of size 2 (.address, [2]) the sublist holds only .address.
            final List<ComputedReference> referenceList = getComputedValueList().subList(0, size - 1);
            evaluateExprList(evalContext, variables, exprContext, referenceList);
        }
        return super.getExprValue(evalContext, variables, exprContext);
    }

    @Override
    public boolean isArrayElementReference() {
        // True when the chain ends in an index, as in a[3]; assignment code uses this to pick the
        // array-write path.
        return getFinalComputedReference() instanceof ArrayIndexReference;
    }

    public Integer getArrayIndex(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext)
            throws StatementException {
        final ComputedReference computedExpr = getFinalComputedReference();
        // Hands this expression to the final reference along with the contexts, which it uses to
        // compute the index.
        return computedExpr.getArrayIndex(evalContext, variables, exprContext, this);
    }

    @Override
    public boolean isAttributeReference() {
        return getFinalComputedReference() instanceof AttributeReference;
    }

    public String getAttributeName()
            throws StatementException {
        return getFinalComputedReference().getAttributeName();
    }

    /**
     * Folds the given references over the initial value, storing each intermediate result in
     * exprContext so the next step reads it back.
     */
    protected void evaluateExprList(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext,
                                    final List<ComputedReference> computedReferenceList)
            throws StatementException {

        // Handle initial value
        final GenericExpr initExpr = getInitialExpr();
        final ExprContext initExprContext = exprContext.getChildExprContext(initExpr);
        final ExprValue exprValue = initExpr.evalAndGetExprValue(evalContext, variables, initExprContext);
        // The initial value is stored first so the loop's first getExprValue reads it.
        setExprValue(exprContext, exprValue);

        boolean isStatic = initExpr.isStaticReference(initExprContext);

        setEvaluated(exprContext, true);

        // Iterate over the chain of references
        for (final ComputedReference computedReference : computedReferenceList) {

            final ExprValue currExprValue = getExprValue(evalContext, variables, exprContext);
            final String name = computedReference.getName();

            // A null value ends the chain with an error before any reference is applied to it.
            if (currExprValue.isNull())
                throw new StatementException("Cannot call null%s in %s", computedReference.toString(), name);

            //  We create an expr to hold the current value to evaluate
            final IntermediateExpr currExpr = new IntermediateExpr(exprContext, name + " computed val", currExprValue);
            final ExprContext currExprContext = currExpr.getIntermediateExprContext();
            currExpr.setStaticReference(currExprContext, isStatic);

            // This expr hold the results of the computed value
            //  For example: if the val was p=Person, .address[2].line1
            //                                          ^p  ^p.address -> Address[]
            //                                              ^ .index[2]
            final ExprContext computedExprContext = computedReference.newExprContext("Computed Expr", exprContext);
            final Object obj = computedReference.getComputedReferenceValue(evalContext,
                                                                           variables,
                                                                           computedExprContext,
                                                                           currExpr,
                                                                           currExprContext);
            final ExprValue newExprValue = ExprValue.create(evalContext, currExpr, obj);
            // Overwrites the stored value, so after the loop the context holds the result of the
            // last reference applied.
            setExprValue(exprContext, newExprValue);
            isStatic = false;
        }
    }

    /**
     * Evaluates the whole chain once per context, then returns the stored value through the
     * superclass.
     */
    public ExprValue getExprValue(final DsjiEvaluationContext sessionContext,
                                  final Variables variables,
                                  final ExprContext exprContext)
            throws StatementException {

        if (!isEvaluated(exprContext))
            evaluateExprList(sessionContext, variables, exprContext, getComputedValueList());

        return super.getExprValue(sessionContext, variables, exprContext);
    }

    public String toString() {
        final List<String> strList = Lists.newArrayList();
        strList.add(getInitialExpr().toString());

        for (final ComputedReference ref : getComputedValueList()) {
            strList.add(ref.toString());
        }

        // Joined with no separator, so the text is the initial expression followed directly by
        // each reference's own text.
        return Joiner.on("").join(strList);
    }
}
