/*
 * Stands in for a comparison whose operand types are known only once types are checked, and hands
 * all work to a concrete compare picked from those types. validateTypes inspects both operand
 * classes and builds one of six concrete compares. It stores that node in the DelegateExprContext
 * together with a context of its own. getExprClass and computeExprValue read the stored node back,
 * so validateTypes must run on the same context first, or that node is null.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class DelegateCompare
        extends GenericCompare {
    public DelegateCompare(final GenericExpr expr0,
                           final DsjiOperator operator,
                           final GenericExpr expr1) {
        super(expr0, operator, expr1);
    }

    /**
     * Supplies the DelegateExprContext that the other methods cast their exprContext to; any other
     * context type makes those casts throw ClassCastException.
     */
    public DelegateExprContext<GenericCompare> newExprContext(final String name,
                                                              final ExprContext oldExprContext) {
        return new DelegateExprContext<>(this, oldExprContext);
    }

    @Override
    public Class<?> validateTypes(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final ExprContext exprContext)
            throws StatementException {
        final DelegateExprContext<GenericCompare> delegateExprContext = (DelegateExprContext<GenericCompare>) exprContext;

        // Set the type expr
        delegateExprContext.setTypedExpr(newCompareExpr(evalContext, variables, exprContext));

        // Get the type expr node and context
        final GenericCompare typedExpr = delegateExprContext.getTypedExpr();
        final ExprContext typedExprContext = delegateExprContext.getTypedExprContext();

        // Validation runs against the typed context that setTypedExpr created, not the delegate's
        // own context, and returns the concrete node's own validateTypes result.
        return typedExpr.validateTypes(evalContext, variables, typedExprContext);
    }

    private GenericCompare newCompareExpr(final DsjiEvaluationContext evalContext,
                                          final Variables variables,
                                          final ExprContext exprContext)
            throws StatementException {

        final DsjiOperator op = this.getOp();
        final GenericExpr expr0 = this.getExpr(0);
        final GenericExpr expr1 = this.getExpr(1);
        final ExprContext exprContext0 = exprContext.getChildExprContext(expr0);
        final ExprContext exprContext1 = exprContext.getChildExprContext(expr1);

        final Class<?> type0 = expr0.getExprClass(evalContext, variables, exprContext0);
        final Class<?> type1 = expr1.getExprClass(evalContext, variables, exprContext1);

        // The first test that passes picks the comparison class, so order sets precedence; since
        // Byte extends Number and every class extends Object, the more specific types are tried
        // before Number and Object.
        if (isClassMatch(String.class, type0, type1))
            return new StringCompare(expr0, op, expr1);
        if (isClassMatch(Character.class, type0, type1))
            return new CharacterCompare(expr0, op, expr1);
        if (isClassMatch(Byte.class, type0, type1))
            return new ByteCompare(expr0, op, expr1);
        if (isClassMatch(Number.class, type0, type1))
            return new NumericCompare(expr0, op, expr1);
        if (isClassMatch(Boolean.class, type0, type1))
            return new BooleanCompare(expr0, op, expr1);
        if (isClassMatch(Object.class, type0, type1))
            return new ObjectCompare(expr0, op, expr1);

        // Operand classes that match none of the six tests end type checking with a
        // StatementException built from both types.
        throw new StatementException(getInvalidTypeMsg(type0, type1));
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext)
            throws StatementException {
        // Reads the node stored by validateTypes; none of the six concrete compares overrides
        // GenericCompare's getExprClass, so this resolves to Boolean.class.
        final DelegateExprContext<GenericCompare> delegateExprContext = (DelegateExprContext<GenericCompare>) exprContext;
        final GenericExpr typedExpr = delegateExprContext.getTypedExpr();
        final ExprContext typedExprContext = delegateExprContext.getTypedExprContext();
        return typedExpr.getExprClass(evalContext, variables, typedExprContext);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {

        final DelegateExprContext<GenericCompare> delegateExprContext = (DelegateExprContext<GenericCompare>) exprContext;

        // Get the type expr node and context, then init
        final GenericCompare typedExpr = delegateExprContext.getTypedExpr();
        final ExprContext typedExprContext = delegateExprContext.getTypedExprContext();
        // The typed context is initialised through the concrete node immediately before each
        // evaluation, and evaluation then proceeds entirely in that context.
        typedExpr.init(typedExprContext);

        return typedExpr.computeExprValue(evalContext, variables, typedExprContext);
    }

}
