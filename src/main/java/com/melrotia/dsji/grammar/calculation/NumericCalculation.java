/*
 * Evaluates arithmetic on Number operands. Both operand values are fetched and checked first; the
 * NumericExprContext then decides between a long branch and a double branch. The result passes
 * through getValueWithCast before being wrapped in an ExprValue. validateTypes checks the
 * arguments against Number, and the expression class is always reported as Number.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.compare.NumericExprContext;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class NumericCalculation
        extends GenericCalculation {

    public NumericCalculation(GenericExpr expr0, DsjiOperator op, GenericExpr expr1) {
        super(expr0, op, expr1);
    }

    @Override
    public NumericExprContext<NumericCalculation> newExprContext(String name, ExprContext oldExprContext) {
        return new NumericExprContext<>(this, oldExprContext);
    }

    @Override
    public Class<?> validateTypes(DsjiEvaluationContext evalContext,
                                  Variables variables,
                                  ExprContext exprContext)
            throws StatementException {
        validateArgTypes(evalContext, variables, exprContext, Number.class);
        return Number.class;
    }

    @Override
    public Class<?> getExprClass(DsjiEvaluationContext evalContext,
                                 Variables variables,
                                 ExprContext exprContext)
            throws StatementException {
        return Number.class;
    }

    @Override
    public ExprValue computeExprValue(DsjiEvaluationContext evalContext,
                                      Variables variables,
                                      ExprContext exprContext)
            throws StatementException {
        NumericExprContext<NumericCalculation> numericExprContext = (NumericExprContext<NumericCalculation>) exprContext;
        Object retval;
        // Unary expressions
        Object obj0 = getValue(evalContext, variables, numericExprContext, 0);
        // binary expressions
        Object obj1 = getValue(evalContext, variables, numericExprContext, 1);

        // The second operand is fetched even for NEGATIVE and POSITIVE, where only the first one
        // feeds the result; both values are checked before either is converted.
        validateNumericArgTypes(numericExprContext, obj0, obj1);

        // Outside a decimal expression the operands go through longValue, which drops fractions,
        // so 7 / 2 gives 3 and 7 % 2 gives 1; in a decimal expression doubleValue keeps them, so
        // 7.0 / 2 gives 3.5.
        if (!numericExprContext.isDecimalExpr()) {
            long val0 = ((Number) obj0).longValue();    // Unary expressions
            long val1 = ((Number) obj1).longValue();    // binary expressions
            long result;
            switch (getOp()) {
                case PLUS:
                    // Long arithmetic wraps on overflow without error, so Long.MAX_VALUE + 1
                    // yields Long.MIN_VALUE.
                    result = val0 + val1;
                    break;
                case MINUS:
                    result = val0 - val1;
                    break;
                case MULT:
                    result = val0 * val1;
                    break;
                case DIV:
                    // A zero divisor throws ArithmeticException here and at MOD, whereas the
                    // double branch yields infinity or NaN instead.
                    result = val0 / val1;
                    break;
                case MOD:
                    result = val0 % val1;
                    break;
                case NEGATIVE:
                    result = val0 * -1L;
                    break;
                case POSITIVE:
                    result = val0;
                    break;
                default:
                    // Increment and decrement operators have no case here and fail with
                    // StatementException.
                    throw new StatementException("Invalid operator: %s", getOp());
            }

            // The raw long result is not wrapped directly; it first goes through getValueWithCast
            // with the numeric context.
            retval = getValueWithCast(numericExprContext, result);
            return ExprValue.create(evalContext, this, retval);
        }
        else {
            double val0 = ((Number) obj0).doubleValue();
            double val1 = ((Number) obj1).doubleValue();
            double result;
            switch (getOp()) {
                case PLUS:
                    result = val0 + val1;
                    break;
                case MINUS:
                    result = val0 - val1;
                    break;
                case MULT:
                    result = val0 * val1;
                    break;
                case DIV:
                    result = val0 / val1;
                    break;
                case MOD:
                    result = val0 % val1;
                    break;
                case NEGATIVE:
                    // Multiplying by -1.0 also flips the sign of zero, so negating 0.0 gives -0.0.
                    result = val0 * -1.0;
                    break;
                case POSITIVE:
                    result = val0;
                    break;
                default:
                    throw new StatementException("Invalid operator: %s", getOp());
            }
            retval = getValueWithCast(numericExprContext, result);
            return ExprValue.create(evalContext, this, retval);
        }
    }
}
