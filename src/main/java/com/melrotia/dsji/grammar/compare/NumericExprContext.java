/*
 * Context for numeric expressions that carries numeric facts set by callers: a ranking class, a
 * numeric expression type, and whether the expression is decimal.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.NumericExprType;

public class NumericExprContext<T extends GenericExpr>
        extends ExprContext {

    /**
     * All three start unset, as null or false, until their setters run; NumericCompare reads only
     * the decimal flag and treats false as long comparison.
     */
    private Class<?> rankingClass = null;
    private boolean decimalExpr = false;
    private NumericExprType numericExprType = null;

    public NumericExprContext(final T expr, final ExprContext oldExprContext) {
        super("Numeric Expr", expr, oldExprContext);
    }

    public Class getRankingClass() {
        return this.rankingClass;
    }

    public NumericExprType getNumericExprType() {
        return this.numericExprType;
    }

    public boolean isDecimalExpr() {
        return decimalExpr;
    }

    public void setDecimalExpr(final boolean decimalExpr) {
        this.decimalExpr = decimalExpr;
    }

    public void setRankingClass(final Class<?> rankingClass) {
        this.rankingClass = rankingClass;
    }

    public void setNumericExprType(final NumericExprType numericExprType) {
        this.numericExprType = numericExprType;
    }
}
