/*
 * Evaluates a binary expression on two Character operands, supporting only plus, which joins them
 * into a String.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class CharacterCalculation
        extends GenericCalculation {

    public CharacterCalculation(GenericExpr expr0, DsjiOperator op, GenericExpr expr1) {
        super(expr0, op, expr1);
    }

    @Override
    public ExprValue computeExprValue(DsjiEvaluationContext evalContext,
                                      Variables variables,
                                      ExprContext exprContext)
            throws StatementException {
        if (getOp() == DsjiOperator.PLUS) {
            // Both operands must evaluate to Character values, or these casts throw
            // ClassCastException.
            Character val0 = (Character) getValue(evalContext, variables, exprContext, 0);
            Character val1 = (Character) getValue(evalContext, variables, exprContext, 1);
            // The leading empty string forces string concatenation; without it the two chars would
            // be unboxed and added as ints, so 'a' and 'b' give "ab" instead of 195.
            return ExprValue.create(evalContext, this, "" + val0 + val1);
        }
        else {
            throw new StatementException("Invalid operator: %s", getOp());
        }
    }

    @Override
    public Class<?> validateTypes(DsjiEvaluationContext evalContext,
                                  Variables variables,
                                  ExprContext exprContext)
            throws StatementException {
        // Validation reports Character, the operand type, whereas getExprClass reports String, the
        // type of the joined result.
        return Character.class;
    }

    @Override
    public Class<?> getExprClass(DsjiEvaluationContext evalContext,
                                 Variables variables,
                                 ExprContext exprContext)
            throws StatementException {
        return String.class;
    }
}
