/*
 * Stands for a binary calculation whose operand types are only known during validation.
 * validateTypes inspects both operand classes, builds a String, Character or Numeric calculation
 * over the same operands and operator, and stores it with its own context in a
 * DelegateExprContext. getExprClass and computeExprValue then forward to that stored calculation,
 * so validateTypes must run on a context made by newExprContext before either of them.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.compare.DelegateExprContext;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class DelegateCalculation
        extends GenericCalculation {

    public DelegateCalculation(GenericExpr expr0, DsjiOperator op, GenericExpr expr1) {
        super(expr0, op, expr1);
    }

    @Override
    public DelegateExprContext<GenericCalculation> newExprContext(String name, ExprContext oldExprContext) {
        return new DelegateExprContext<>(this, oldExprContext);
    }

    @Override
    public Class<?> validateTypes(DsjiEvaluationContext evalContext,
                                  Variables variables,
                                  ExprContext exprContext)
            throws StatementException {
        // The cast assumes the context came from newExprContext; any other context type throws
        // ClassCastException here and in the methods below.
        DelegateExprContext<GenericCalculation> delegateExprContext = (DelegateExprContext<GenericCalculation>) exprContext;
        delegateExprContext.setTypedExpr(newCalculationExpr(evalContext, variables, exprContext));
        GenericCalculation typedExpr = delegateExprContext.getTypedExpr();
        ExprContext typedExprContext = delegateExprContext.getTypedExprContext();
        return typedExpr.validateTypes(evalContext, variables, typedExprContext);
    }

    private GenericCalculation newCalculationExpr(DsjiEvaluationContext evalContext,
                                                  Variables variables,
                                                  ExprContext exprContext)
            throws StatementException {
        DsjiOperator op = getOp();
        GenericExpr expr0 = getExpr(0);
        GenericExpr expr1 = getExpr(1);
        ExprContext exprContext0 = exprContext.getChildExprContext(expr0);
        ExprContext exprContext1 = exprContext.getChildExprContext(expr1);
        Class<?> type0 = expr0.getExprClass(evalContext, variables, exprContext0);
        Class<?> type1 = expr1.getExprClass(evalContext, variables, exprContext1);

        // String is chosen by the left operand alone, so "n=" + 5 becomes a StringCalculation; the
        // Character and Number checks also look at the right operand's class.
        if (isClassMatch(String.class, type0)) {
            return new StringCalculation(expr0, op, expr1);
        }
        else if (isClassMatch(Character.class, type0, type1)) {
            return new CharacterCalculation(expr0, op, expr1);
        }
        else if (isClassMatch(Number.class, type0, type1)) {
            return new NumericCalculation(expr0, op, expr1);
        }

        // An operand pair that matches none of the three kinds fails validation with a message
        // naming both types.
        throw new StatementException(getInvalidTypeMsg(type0, type1));
    }

    @Override
    public Class<?> getExprClass(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException {
        DelegateExprContext<GenericCalculation> delegateExprContext = (DelegateExprContext<GenericCalculation>) exprContext;
        GenericCalculation typedExpr = delegateExprContext.getTypedExpr();
        ExprContext typedExprContext = delegateExprContext.getTypedExprContext();
        return typedExpr.getExprClass(evalContext, variables, typedExprContext);
    }

    @Override
    public ExprValue computeExprValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException {
        DelegateExprContext<GenericCalculation> delegateExprContext = (DelegateExprContext<GenericCalculation>) exprContext;
        GenericCalculation typedExpr = delegateExprContext.getTypedExpr();
        ExprContext typedExprContext = delegateExprContext.getTypedExprContext();
        // The typed calculation is initialised with its own context right before computing.
        typedExpr.init(typedExprContext);
        return typedExpr.computeExprValue(evalContext, variables, typedExprContext);
    }

    /**
     * Folds operands left to right: for a - b + c, with exprList [a, b, c] and opList [-, +], the
     * loop builds (a - b) and then ((a - b) + c). exprList must hold one more element than opList.
     */
    public static GenericExpr getLeftAssocCalculation(List<GenericExpr> exprList, List<DsjiOperator> opList) {
        // A single operand is returned as is, with no wrapping; an empty exprList falls through
        // and get(0) throws IndexOutOfBoundsException.
        if (exprList.size() == 1) {
            return exprList.get(0);
        }
        else {
            GenericExpr root = new DelegateCalculation(exprList.get(0), opList.get(0), exprList.get(1));
            for (int i = 1; i < opList.size(); i++) {
                root = new DelegateCalculation(root, opList.get(i), exprList.get(i + 1));
            }
            return root;
        }
    }

}
