/*
 * Boolean node for comparisons and for logical and/or, built into a JMX QueryExp.
 * getLeftAssocBooleanCompare folds flat operand and operator lists into a left-leaning tree, and
 * getQueryExp maps each operator to the matching Query factory.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import java.util.List;

import javax.management.Query;
import javax.management.QueryExp;

public class CompareExpr extends AbstractQueryExpr {

    public CompareExpr(final GenericQueryExpr arg0, final JmxQLOperator operator, final GenericQueryExpr arg1) {
        super("compare expr", operator, arg0, arg1);
    }

    /**
     * Requires exprList to be non-empty and one longer than opList. Example: [p, q, r] with [AND,
     * OR] gives (p AND q) OR r; the operators are applied strictly left to right as listed, with
     * no precedence applied here.
     */
    public static GenericQueryExpr getLeftAssocBooleanCompare(final List<GenericQueryExpr> exprList,
                                                              final List<JmxQLOperator> opList) {
        if (exprList.size() == 1) {
            return exprList.get(0);
        }
        else {
            GenericQueryExpr root = new CompareExpr(exprList.get(0), opList.get(0), exprList.get(1));
            for (int i = 1; i < opList.size(); i++) {
                root = new CompareExpr(root, opList.get(i), exprList.get(i + 1));
            }
            return root;
        }
    }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        switch (getOp()) {
            // OR and AND read their children as boolean queries; every other operator reads them
            // as values.
            case OR:
                return Query.or(getQueryExp(0), getQueryExp(1));
            case AND:
                return Query.and(getQueryExp(0), getQueryExp(1));
            case EQ:
                return Query.eq(getValueExp(0), getValueExp(1));
            // Not-equal is built as the negation of Query.eq.
            case NOTEQ:
                return Query.not(Query.eq(getValueExp(0), getValueExp(1)));
            case GT:
                return Query.gt(getValueExp(0), getValueExp(1));
            case GTEQ:
                return Query.geq(getValueExp(0), getValueExp(1));
            case LT:
                return Query.lt(getValueExp(0), getValueExp(1));
            case LTEQ:
                return Query.leq(getValueExp(0), getValueExp(1));

            default:
                throw new JmxQLException("Invalid operator: " + getOp());
        }
    }

    @Override
    public String toString() {
        return String.format("%s %s %s", getExpr(0), getOp(), getExpr(1));
    }
}
