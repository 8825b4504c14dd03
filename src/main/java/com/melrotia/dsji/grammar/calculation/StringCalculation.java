/*
 * Concatenates a String left operand with any non-null right operand, supporting only plus. Each
 * operand is evaluated in its own child context and rejected if null. The left is cast to String
 * and the right is converted with toString, and the joined text is wrapped as an ExprValue.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

public class StringCalculation
        extends GenericCalculation {

    public StringCalculation(GenericExpr expr0, DsjiOperator op, GenericExpr expr1) {
        super(expr0, op, expr1);
    }

    private Object getValueWithCheckForNull(DsjiEvaluationContext evalContext,
                                            Variables variables,
                                            ExprContext exprContext,
                                            GenericExpr expr)
            throws StatementException {
        // A null from either side stops evaluation with a StatementException naming that
        // expression, instead of concatenating the text "null".
        Object retval = expr.getValue(evalContext, variables, exprContext);
        if (retval != null) {
            return retval;
        }
        else {
            throw new StatementException("%s is null in String concatenation", expr.getName());
        }
    }

    @Override
    public ExprValue computeExprValue(DsjiEvaluationContext evalContext,
                                      Variables variables,
                                      ExprContext exprContext)
            throws StatementException {
        GenericExpr expr0 = getExpr(0);
        GenericExpr expr1 = getExpr(1);
        ExprContext exprContext0 = exprContext.getChildExprContext(expr0);
        ExprContext exprContext1 = exprContext.getChildExprContext(expr1);
        Object obj0 = getValueWithCheckForNull(evalContext, variables, exprContext0, expr0);
        Object obj1 = getValueWithCheckForNull(evalContext, variables, exprContext1, expr1);
        // The left side must really be a String, or the cast throws ClassCastException; the right
        // side may be any object, so "n=" and 5 give "n=5".
        String val0 = (String) obj0;
        // Make sure we have a string for the other side
        String val1 = obj1.toString();
        switch (getOp()) {
            case PLUS:
                String retval = val0 + val1;
                return ExprValue.create(evalContext, this, retval);
            // Every operator other than PLUS, such as MINUS, is rejected at evaluation time, not
            // during validation.
            default:
                throw new StatementException("Invalid operator: %s", getOp());
        }
    }

    @Override
    public Class<?> validateTypes(DsjiEvaluationContext evalContext,
                                  Variables variables,
                                  ExprContext exprContext)
            throws StatementException {
        // Both type queries return String without inspecting the operands.
        return String.class;
    }

    @Override
    public Class<?> getExprClass(DsjiEvaluationContext evalContext,
                                 Variables variables,
                                 ExprContext exprContext)
            throws StatementException {
        return String.class;
    }
}
