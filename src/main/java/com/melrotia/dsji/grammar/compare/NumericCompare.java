/*
 * Compares two numeric operands with the six relational and equality operators, using either
 * double or long arithmetic. newExprContext supplies a NumericExprContext, and that context's
 * decimal flag selects the arithmetic. computeExprValue fetches the operand values and passes them
 * to validateNumericArgTypes with that context. Only then does it convert and compare them.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class NumericCompare
        extends GenericCompare {
    public NumericCompare(final GenericExpr expr0,
                          final DsjiOperator operator,
                          final GenericExpr expr1) {
        super(expr0, operator, expr1);
    }

    /**
     * computeExprValue casts its context to this type, so evaluation must use a context created
     * here.
     */
    public NumericExprContext<NumericCompare> newExprContext(final String name,
                                                             final ExprContext oldExprContext) {
        return new NumericExprContext<>(this, oldExprContext);
    }

    public Class<?> validateTypes(final DsjiEvaluationContext executionContext,
                                  final Variables variables,
                                  final ExprContext exprContext)
            throws StatementException {
        return this.validateArgTypes(executionContext,
                                     variables,
                                     exprContext,
                                     Number.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        final NumericExprContext<NumericCompare> numericExprContext = (NumericExprContext<NumericCompare>) exprContext;

        final Object obj0 = this.getValue(evalContext, variables, numericExprContext, 0);
        final Object obj1 = this.getValue(evalContext, variables, numericExprContext, 1);
        // The decimal flag is read only after this call, which receives the same context and both
        // raw values.
        validateNumericArgTypes(numericExprContext, obj0, obj1);

        // In decimal mode both values are widened to double: Integer 2 against Double 2.5 under LT
        // compares 2.0 with 2.5 and gives true. NaN is unequal to everything, itself included, so
        // EQEQ with a NaN operand gives false and NOTEQ gives true.
        if (numericExprContext.isDecimalExpr()) {
            final double val0 = ((Number) obj0).doubleValue();
            final double val1 = ((Number) obj1).doubleValue();

            boolean retval;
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
                default:
                    throw new StatementException("Invalid operator: %s", getOp());
            }

            return ExprValue.create(evalContext, this, retval);
        }
        else {
            // Otherwise both values go through longValue, so the boxed types may differ: Integer 7
            // against Long 7 under EQEQ compares 7 with 7 and gives true, where
            // Integer.equals(Long) would be false.
            final long val0 = ((Number) obj0).longValue();
            final long val1 = ((Number) obj1).longValue();

            boolean retval;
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
                // Logical operators reach this default and raise a StatementException in either
                // branch.
                default:
                    throw new StatementException("Invalid operator: %s", getOp());
            }

            return ExprValue.create(evalContext, this, retval);
        }
    }
}
