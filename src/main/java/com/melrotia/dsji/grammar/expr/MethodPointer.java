/*
 * A method pointer written as #root followed by a chain of references, usable as a lambda.
 * validateExpr requires the chain to be non-empty and to end in an AttributeReference. On each
 * call, that last attribute becomes a MethodReference carrying the call's argument expressions and
 * is appended after the earlier references. The chain is then evaluated from a NamedReference on
 * the root name inside a new lambda scope. executeLambdaWithObjects wraps plain argument values as
 * expressions and delegates to executeLambdaWithExprs.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.reference.AttributeReference;
import com.melrotia.dsji.grammar.reference.ComputedReference;
import com.melrotia.dsji.grammar.reference.MethodReference;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class MethodPointer
        extends LambdaExpr
{
    // Fields
    private final String                 rootName;
    /**
     * The chain after the root name. executeLambdaWithExprs reads its last element as the method
     * name, which is why validateExpr insists on a non-empty list ending in an AttributeReference.
     */
    private final List<ComputedReference> referenceList;

    // Constructor
    @Hidden
    public MethodPointer(final String rootName, final List<ComputedReference> referenceList)
    {
        super("Method pointer");
        this.rootName = rootName;
        this.referenceList = referenceList;
    }

    // Getters
    private String getRootName()
    {
        return rootName;
    }

    private List<ComputedReference> getReferenceList()
    {
        return referenceList;
    }

    @Override
    @Hidden
    public void validateExpr()
            throws ParserException
    {
        super.validateExpr();
        if (getReferenceList() == null || getReferenceList().size() == 0)
        {
            throw new ParserException("Invalid Method Pointer");
        }
        // The last reference is the one that will be called, so only it is type-checked here.
        final ComputedReference lastReference = getReferenceList().get(getReferenceList().size() - 1);
        if (!(lastReference instanceof AttributeReference))
        {
            throw new ParserException("Invalid Method Pointer");
        }
    }

    @Override
    @Hidden
    public Object executeLambdaWithObjects(final DsjiEvaluationContext evalContext, final Variables parentVariables, final ExprContext exprContext, final Object... args)
            throws StatementException
    {
        // Creates a list of expressions from the actual parameters
        final List<GenericExpr> exprList = Lists.newArrayList();
        // Each value becomes an IntermediateExpr holding an already computed ExprValue, so calls
        // with objects and calls with expressions share one evaluation route.
        for (final Object obj : args)
        {
            final ExprValue exprValue = ExprValue.create(evalContext, this, obj);
            final IntermediateExpr expr = new IntermediateExpr(exprContext, "none", exprValue);
            exprList.add(expr);
        }

        return executeLambdaWithExprs(evalContext, parentVariables, exprContext, exprList);
    }

    @Override
    @Hidden
    public Object executeLambdaWithExprs(final DsjiEvaluationContext evalContext, final Variables parentVariables, final ExprContext exprContext, final List<GenericExpr> actualParamsExprList)
            throws StatementException
    {
        // Runs at the start of every invocation so the pointer's context is not treated as already
        // evaluated from a previous call.
        reset();
        setEvaluated(exprContext, false);

        // Create a fresh lambda scope rather than using the dynamic context
        final Variables lambdaScope = Variables.newLambdaScope(evalContext, parentVariables);
        lambdaScope.setSessionContext(evalContext.getSessionContext());

        // Create a reference list based on #object.method()
        // Evaluate the object
        // Evaluate the method from the method reference

        final ComputedReference lastReference = getReferenceList().get(getReferenceList().size() - 1);
        // Example: for #obj.a.b called with (x, y), the reference list is [a, b]. This builds
        // MethodReference b with [x, y], and lambdaList becomes [a, b(x, y)], evaluated as
        // obj.a.b(x, y).
        final MethodReference methodReference = new MethodReference(lastReference.getAttributeName(), actualParamsExprList);

        final List<ComputedReference> lambdaList = Lists.newArrayList();
        final int referenceListSize = getReferenceList().size();
        // With a single reference, e.g. #obj.m, nothing is copied and lambdaList holds only the
        // MethodReference, giving obj.m(args).
        if (referenceListSize > 1)
        {
            lambdaList.addAll(getReferenceList().subList(0, referenceListSize - 1));
        }
        lambdaList.add(methodReference);

        final NamedReference namedReference = new NamedReference(getRootName());
        final ComputedExpr computedExpr = new ComputedExpr(namedReference, lambdaList);

        // Evaluation uses lambdaScope rather than parentVariables, so anything the call defines
        // stays in that scope.
        final ExprContext computedExprContext = computedExpr.newExprContext("Method Pointer", exprContext);
        return computedExpr.evaluateAndGetValue(evalContext, lambdaScope, computedExprContext);
    }

    @Override
    public String toString()
    {
        // References are joined with no separator, so any dots or brackets come from each
        // reference's own toString.
        return String.format("#%s%s", getRootName(), Joiner.on("").join(referenceList));
    }
}
