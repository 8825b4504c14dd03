/*
 * Compares two byte operands with the six relational and equality operators and returns the
 * boolean result as an ExprValue. validateTypes requires Byte.class for the operands, and
 * computeExprValue reads both values before choosing the operator.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class ByteCompare
        extends GenericCompare {
    public ByteCompare(final GenericExpr expr0, final DsjiOperator operator,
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
                                     Byte.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        // Both values are unboxed before the switch, so both operands are evaluated whatever the
        // operator, and a null value throws NullPointerException.
        final byte val0 = (Byte) this.getValue(evalContext, variables, exprContext, 0);
        final byte val1 = (Byte) this.getValue(evalContext, variables, exprContext, 1);

        boolean retval;
        // Java bytes are signed, so the order runs from -128 to 127: comparing -128 with 127 under
        // LT gives true.
        switch (getOp()) {
            case EQEQ:
                retval = (val0 == val1);
                break;
            case GT:
                retval = (val0 > val1);
                break;
            case GTEQ:
                retval = (val0 >= val1);
                break;
            case LT:
                retval = (val0 < val1);
                break;
            case LTEQ:
                retval = (val0 <= val1);
                break;
            case NOTEQ:
                retval = (val0 != val1);
                break;
            // Operators outside the six comparisons, such as AND or OR, raise a StatementException
            // naming the operator.
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }

        return ExprValue.create(evalContext, this, retval);
    }
}
