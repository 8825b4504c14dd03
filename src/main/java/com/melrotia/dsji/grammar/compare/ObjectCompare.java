/*
 * Compares two values of any type for equality or inequality and returns the boolean as an
 * ExprValue. validateTypes accepts Object.class operands, and computeExprValue fetches both values
 * and passes the decision to a private overload of getValue.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class ObjectCompare
        extends GenericCompare {

    public ObjectCompare(final GenericExpr expr0,
                         final DsjiOperator operator,
                         final GenericExpr expr1) {
        super(expr0, operator, expr1);
    }

    public Class<?> validateTypes(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final ExprContext exprContext)
            throws StatementException {
        return this.validateArgTypes(evalContext,
                                     variables,
                                     exprContext,
                                     Object.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        final Object val0 = this.getValue(evalContext, variables, exprContext, 0);
        final Object val1 = this.getValue(evalContext, variables, exprContext, 1);
        final boolean retval = this.getValue(val0, val1);
        return ExprValue.create(evalContext, this, retval);
    }

    /**
     * Only EQEQ and NOTEQ are meaningful for arbitrary objects; ordering operators raise a
     * StatementException.
     */
    private boolean getValue(final Object val0, final Object val1)
            throws StatementException {

        switch (getOp()) {
            case EQEQ:
                // A null on either side falls back to reference comparison, so two nulls are equal
                // and one null is unequal to any value, and equals is never called on null.
                if (val0 == null || val1 == null)
                    return (val0 == val1);
                else
                    return val0.equals(val1);
            case NOTEQ:
                if (val0 == null || val1 == null)
                    return (val0 != val1);
                else
                    return !val0.equals(val1);
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }

    }
}
