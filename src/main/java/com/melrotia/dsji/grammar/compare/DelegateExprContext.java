/*
 * Context for a delegating expression; it holds the concrete expression chosen later and that
 * expression's own context.
 */
package com.melrotia.dsji.grammar.compare;

import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.ExprWithDelegate;

public class DelegateExprContext<T extends ExprWithDelegate>
        extends ExprContext {

    private T typedExpr = null;
    private ExprContext typedExprContext = null;

    public DelegateExprContext(final T expr, final ExprContext oldExprContext) {
        super("Delegate Expr", expr, oldExprContext);
    }

    /**
     * Setting the node also creates its context with this context as parent, so both getters
     * return null until this is called.
     */
    public void setTypedExpr(final T typedExpr) {
        this.typedExpr = typedExpr;
        typedExprContext = getTypedExpr().newExprContext("Delegate Typed Expr", this);
    }

    public T getTypedExpr() {
        return this.typedExpr;
    }

    public ExprContext getTypedExprContext() {
        return this.typedExprContext;
    }
}
