/*
 * Compares two character operands for equality and ordering and wraps the boolean outcome in an
 * ExprValue. Type validation demands Character.class for both sides before computeExprValue runs.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class CharacterCompare
        extends GenericCompare {
    public CharacterCompare(final GenericExpr expr0,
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
                                     Character.class);
    }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        // Values stay boxed, and equals and compareTo are called on the left value, so it must not
        // be null.
        final Character val0 = (Character) this.getValue(evalContext, variables, exprContext, 0);
        final Character val1 = (Character) this.getValue(evalContext, variables, exprContext, 1);

        boolean retval;
        switch (getOp()) {
            // Equality uses equals rather than ==, so two distinct Character objects holding the
            // same char compare equal.
            case EQEQ:
                retval = val0.equals(val1);
                break;
            case NOTEQ:
                retval = !val0.equals(val1);
                break;
            // Character.compareTo orders by UTF-16 code unit value, so the comparison is
            // case-sensitive: 'a' (97) against 'B' (66) under GT gives true.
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
            // Logical operators such as AND have no character meaning and raise a
            // StatementException.
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }

        return ExprValue.create(evalContext, this, retval);
    }
}
