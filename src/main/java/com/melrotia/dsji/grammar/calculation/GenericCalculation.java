/*
 * Base for calculations holding an operator and two operand expressions, the operands being passed
 * on to ExprWithDelegate.
 */
package com.melrotia.dsji.grammar.calculation;

import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.expr.ExprWithDelegate;
import com.melrotia.dsji.grammar.expr.GenericExpr;

public abstract class GenericCalculation
        extends ExprWithDelegate {
    private final DsjiOperator op;

    protected GenericCalculation(GenericExpr expr0, DsjiOperator op, GenericExpr expr1) {
        super(false, expr0, expr1);
        this.op = op;
    }

    protected DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public String toString() {
        DsjiOperator op = getOp();
        // Prefix operators print directly before the first operand, postfix ones directly after
        // it, and any other operator between both operands, separated by single spaces.
        if (op == DsjiOperator.NEGATIVE || op == DsjiOperator.POSITIVE ||
                op == DsjiOperator.PREDEC || op == DsjiOperator.PREINC)
            return "" + op + getExpr(0);
        else if (op == DsjiOperator.POSTDEC || op == DsjiOperator.POSTINC) {
            return "" + getExpr(0) + op;
        }
        else
            return String.format("%s %s %s", getExpr(0), op, getExpr(1));
    }
}
