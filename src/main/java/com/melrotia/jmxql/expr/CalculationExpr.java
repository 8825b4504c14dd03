/*
 * Arithmetic node that produces a JMX ValueExp from two child values, or from one for unary minus
 * and plus. getLeftAssocCalculation folds the parser's flat operand and operator lists into a
 * left-leaning tree of these nodes.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;
import com.melrotia.jmxql.literal.IntegerLiteral;

import java.util.List;

import javax.management.Query;
import javax.management.ValueExp;

public class CalculationExpr extends AbstractQueryExpr {

    public CalculationExpr(final GenericQueryExpr arg0, final JmxQLOperator operator, final GenericQueryExpr arg1) {
        super("calculation expr", operator, arg0, arg1);
    }

    @Override
    public ValueExp getValueExp() throws JmxQLException {
        // The operator picks the Query factory; children 0 and 1 are the operands.
        switch (getOp()) {

            case PLUS:
                return Query.plus(getValueExp(0), getValueExp(1));
            case MINUS:
                return Query.minus(getValueExp(0), getValueExp(1));
            case MULT:
                return Query.times(getValueExp(0), getValueExp(1));
            case DIV:
                return Query.div(getValueExp(0), getValueExp(1));

            case NEGATIVE:
                // Unary minus multiplies the single operand by -1 and unary plus multiplies it by
                // 1, so both stay plain ValueExp products; only child 0 is read.
                return Query.times(getValueExp(0), new IntegerLiteral(-1).getValueExp());

            case POSITIVE:
                return Query.times(getValueExp(0), new IntegerLiteral(1).getValueExp());

            default:
                throw new JmxQLException("Invalid operator: " + getOp());
        }
    }

    /**
     * Needs a non-empty exprList with exactly one more element than opList. Example: [a, b, c]
     * with [+, -] builds (a + b) - c, so the operators apply left to right as listed.
     */
    public static GenericQueryExpr getLeftAssocCalculation(final List<GenericQueryExpr> exprList,
                                                           final List<JmxQLOperator> opList) {
        if (exprList.size() == 1) {
            return exprList.get(0);
        }
        else {
            GenericQueryExpr root = new CalculationExpr(exprList.get(0), opList.get(0), exprList.get(1));
            for (int i = 1; i < opList.size(); i++) {
                root = new CalculationExpr(root, opList.get(i), exprList.get(i + 1));
            }
            return root;
        }
    }

    @Override
    public String toString() {
        // Unary forms print the operator directly before the operand, with no space.
        if (getOp() == JmxQLOperator.NEGATIVE || getOp() == JmxQLOperator.POSITIVE) {
            return String.format("%s%s", getOp(), getExpr(0));
        }
        else {
            return String.format("%s %s %s", getExpr(0), getOp(), getExpr(1));
        }
    }
}
