/*
 * Postfix [index] step in a reference chain. It holds one index expression, evaluates it to an
 * Integer in a child context, and then reads that element from the value of the target expression.
 * The static getValueAsInteger method does the evaluate-and-check step and takes the error message
 * as an argument.
 */
package com.melrotia.dsji.grammar.reference;

import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class ArrayIndexReference
        extends ComputedReference {

    public ArrayIndexReference(final GenericExpr indexExpr) {
        // The index is stored as element 0 of the inherited expression list, so it is also
        // returned by getExprList.
        super(Lists.newArrayList(indexExpr));
    }

    public void validateExpr() throws ParserException {
        // A null index is skipped here and is reported only when the index is evaluated.
        if (this.getIndexExpr() != null) {
            this.getIndexExpr().validateExpr();
        }
    }

    private GenericExpr getIndexExpr() {
        return this.getComputedExpr(0);
    }

    @Override
    public Integer getArrayIndex(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext,
                                 final GenericExpr expr) throws StatementException {

        final GenericExpr indexExpr = this.getIndexExpr();
        // The index is evaluated in a child context named "Array Index Reference", derived from
        // the caller's context.
        final ExprContext indexExprContext = indexExpr.newExprContext("Array Index Reference", exprContext);
        return getValueAsInteger(evalContext, variables, exprContext, indexExpr, indexExprContext, "Array index must be an int");
    }

    public Object getComputedReferenceValue(final DsjiEvaluationContext evalContext,
                                            final Variables variables,
                                            final ExprContext computedExprContext,
                                            final GenericExpr expr,
                                            final ExprContext exprContext) throws StatementException {

        // The index is evaluated before the target value is fetched, so a bad index fails without
        // the target ever being evaluated.
        final Integer index = this.getArrayIndex(evalContext, variables, exprContext, expr);
        final ExprValue exprValue = expr.getExprValue(evalContext, variables, exprContext);
        // Element lookup and any bounds handling are done by ExprValue.getObjectValue.
        return exprValue.getObjectValue(index);
    }

    public static Integer getValueAsInteger(final DsjiEvaluationContext evalContext,
                                            final Variables variables,
                                            final ExprContext exprContext,
                                            final GenericExpr indexExpr,
                                            final ExprContext indexExprContext,
                                            final String errorStr) throws StatementException {
        // A missing index expression produces only the caller's message, for example "Array index
        // must be an int".
        if (indexExpr == null) {
            throw new StatementException(errorStr);
        }

        final Object obj = indexExpr.evaluateAndGetValue(evalContext, variables, indexExprContext);

        // Only a boxed Integer passes. A Long, Short or null result is rejected with the message
        // followed by the expression text. For example, a LongLiteral 2 produces "Array index must
        // be an int: 2".
        if (!(obj instanceof Integer)) {
            throw new StatementException("%s: %s", errorStr, indexExpr);
        }

        return (Integer) obj;
    }

    public String toString() {
        // Prints "[null]" when there is no index expression.
        return String.format("[%s]", this.getIndexExpr());
    }
}
