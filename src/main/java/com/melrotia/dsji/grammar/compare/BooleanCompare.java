/*
 * Evaluates boolean comparisons: OR and AND with short-circuiting, and EQEQ and NOTEQ on two
 * boolean operands, each producing a boolean ExprValue. validateTypes checks both operands against
 * Boolean.class through the inherited validateArgTypes. computeExprValue fetches operand values by
 * index, 0 for the left and 1 for the right. The static helper turns a flat parsed sequence of
 * operands and operators into a left-leaning tree of BooleanCompare nodes.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class BooleanCompare
        extends GenericCompare {
    public BooleanCompare(final GenericExpr expr0,
                          final DsjiOperator operator,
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
                                     Boolean.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        boolean retval = false;

        // Each operand value is cast to Boolean and unboxed, so a null value throws
        // NullPointerException instead of counting as false.
        switch (getOp()) {
            case OR: {
                // Short-circuit: the right side is only evaluated when needed
                retval = (Boolean) this.getValue(evalContext,
                                                 variables,
                                                 exprContext,
                                                 0)
                         || (Boolean) this.getValue(evalContext,
                                                    variables,
                                                    exprContext,
                                                    1);
                break;
            }
            case AND: {
                // Short-circuit: the right side is only evaluated when needed
                retval = (Boolean) this.getValue(evalContext,
                                                 variables,
                                                 exprContext,
                                                 0)
                         && (Boolean) this.getValue(evalContext,
                                                    variables,
                                                    exprContext,
                                                    1);
                break;
            }
            // Equality needs both sides, so unlike OR and AND this branch evaluates both operands
            // before comparing.
            case EQEQ: {
                final boolean val1 = (Boolean) this.getValue(evalContext,
                                                             variables,
                                                             exprContext,
                                                             0);
                final boolean val2 = (Boolean) this.getValue(evalContext,
                                                             variables,
                                                             exprContext,
                                                             1);
                retval = val1 == val2;
                break;
            }
            case NOTEQ: {
                final boolean val1 = (Boolean) this.getValue(evalContext,
                                                             variables,
                                                             exprContext,
                                                             0);
                final boolean val2 = (Boolean) this.getValue(evalContext,
                                                             variables,
                                                             exprContext,
                                                             1);
                retval = val1 != val2;
                break;
            }
            // Any other operator, such as LT, has no boolean meaning here and is rejected at
            // evaluation time.
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }

        return ExprValue.create(evalContext, this, retval);

    }

    /**
     * Builds a left-associative chain where exprList holds n operands and opList holds the n-1
     * operators between them. For [a, b, c] with [OR, AND] the result is (a OR b) AND c; no
     * operator precedence is applied, so grouping is strictly left to right.
     */
    public static GenericExpr getLeftAssocBooleanCompare(final List<GenericExpr> exprList,
                                                         final List<DsjiOperator> opList) {

        // A single operand needs no compare node and is returned as is; an empty exprList makes
        // the later get(0) throw IndexOutOfBoundsException.
        if (exprList.size() == 1) {
            return exprList.get(0);
        }

        GenericExpr root =
                new BooleanCompare(exprList.get(0), opList.get(0), exprList.get(1));

        // Each step wraps the tree built so far as the new left operand, and operator i joins it
        // to operand i+1.
        for (int i = 1; i < opList.size(); i++) {
            root =
                    new BooleanCompare(root, opList.get(i), exprList.get(i + 1));
        }

        return root;
    }
}
