/*
 * Evaluation context for an array-creation expression; when the expression has a size part it also
 * builds a child context for it under the same parent, otherwise getSizeExprContext returns null.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.expr.ArrayCreateExpr;
import com.melrotia.dsji.grammar.expr.ExprContext;

public class ArrayCreateExprContext
        extends ExprContext {
    private final ExprContext sizeExprContext;

    public ArrayCreateExprContext(final ArrayCreateExpr expr, final ExprContext oldExprContext) {
        super("Array Create", expr, oldExprContext);
        if (expr.getSizeExpr() != null)
            this.sizeExprContext = expr.getSizeExpr().newExprContext("Array Create", oldExprContext);
        else
            this.sizeExprContext = null;
    }

    public ExprContext getSizeExprContext() {
        return this.sizeExprContext;
    }
}
