/*
 * Compares two string operands for equality and lexicographic order and returns the boolean
 * outcome as an ExprValue, after validateTypes has required String.class on both sides.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class StringCompare
        extends GenericCompare {
    public StringCompare(final GenericExpr expr0, final DsjiOperator operator,
                         final GenericExpr expr1) {
        super(expr0, operator, expr1);
    }

    public Class<?> validateTypes(final DsjiEvaluationContext executionContext,
                                  final Variables variables,
                                  final ExprContext exprContext)
            throws StatementException {
        return this.validateArgTypes(executionContext,
                                     variables,
                                     exprContext,
                                     String.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        // equals and compareTo are called on the left value, so it must be non-null; a null right
        // value gives false for equals and throws in compareTo.
        final String val0 = (String) this.getValue(evalContext, variables, exprContext, 0);
        final String val1 = (String) this.getValue(evalContext, variables, exprContext, 1);

        boolean retval;
        switch (getOp()) {
            case EQEQ:
                retval = val0.equals(val1);
                break;
            case NOTEQ:
                retval = !val0.equals(val1);
                break;
            // compareTo orders by UTF-16 code units, so the order is case-sensitive: "Zebra"
            // against "apple" under LT gives true because 'Z' (90) is below 'a' (97).
            case GT:
                retval = (val0.compareTo(val1) > 0);
                break;
            case GTEQ:
                retval = (val0.compareTo(val1) >= 0);
                break;
            case LT:
                retval = (val0.compareTo(val1) < 0);
                break;
            case LTEQ:
                retval = (val0.compareTo(val1) <= 0);
                break;
            // Logical operators such as OR raise a StatementException naming the operator.
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }

        return ExprValue.create(evalContext, this, retval);
    }
}
