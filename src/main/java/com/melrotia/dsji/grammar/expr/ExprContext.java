/*
 * Holds the per-evaluation state of one expression: its value, an evaluated flag, return, break
 * and continue flags, a return value, a static-reference flag, and a map from child expression ids
 * to child contexts. Building a context walks the holder's expression tree, creating a context for
 * each non-null child and, recursively, for that child's children. When an old context is given,
 * its matching child contexts seed the new ones and its fields are then copied over, so earlier
 * evaluation state carries into the new tree.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.collect.Maps;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.util.Utils;

import java.util.Map;

public class ExprContext {

    private final String name;
    private final HasExprList exprListHolder;

    /**
     * Name of the context that state was copied from, or "None" when built with no old context.
     */
    private       String  origin                 = null;
    private       boolean containsReturnStmt     = false;
    private       boolean staticReference        = false;
    private       boolean containsBreakStmt      = false;
    private       boolean containsContinueStmt   = false;
    private       boolean evaluated              = false;
    private       ExprValue exprValue            = null;
    private       ExprValue returnStmtValue      = null;
    /**
     * Keyed by each expression's id; a concurrent map is used, so entries can be read and put from
     * more than one thread.
     */
    private final Map<Long, ExprContext> exprContextMap = Maps.newConcurrentMap();


    public ExprContext(final String name, final HasExprList exprListHolder, final ExprContext oldExprContext) {
        this.name = name;
        this.exprListHolder = exprListHolder;

        for (final GenericExpr childExpr : exprListHolder.getExprList()) {
            if (childExpr == null)
                continue;

            // The old context's matching child is passed down so the new child context can inherit
            // its state.
            final ExprContext childExprContext = (oldExprContext == null)
                                                 ? null
                                                 : oldExprContext.getChildExprContext(childExpr);
            addExprToMap(childExpr, childExprContext);
        }

        // Copy state from the old expr context
        copyValues(oldExprContext);
    }

    public String getName() { return this.name; }

    public String getOrigin() { return this.origin; }

    /**
     * Creates the context for expr, fills in its descendants' contexts, then copies the old
     * entries and flags into that new context.
     */
    private void addExprToMap(final GenericExpr expr, final ExprContext oldExprContext) {
        final long exprId = expr.getExprId();
        final ExprContext exprContext = expr.newExprContext("Expr Context", oldExprContext);

        getExprContextMap().put(exprId, exprContext);

        for (final GenericExpr childExpr : expr.getExprList()) {

            if (childExpr == null)
                continue;

            final ExprContext childExprContext = (oldExprContext == null)
                                                 ? null
                                                 : oldExprContext.getChildExprContext(childExpr);
            exprContext.addExprToMap(childExpr, childExprContext);
        }

        // Copy state from the old expr context
        exprContext.copyValues(oldExprContext);
    }

    /**
     * A null source only sets origin to "None" and leaves every other field as it was. Otherwise
     * every map entry of the source is put here, replacing any entry with the same id with the
     * source's context object itself, and every flag and value is copied over.
     */
    public void copyValues(final ExprContext exprContext) {
        if (exprContext == null) {
            this.origin = "None";
        }
        else {
            this.origin = exprContext.getName();

            for (final long key : exprContext.getExprContextMap().keySet()) {
                final ExprContext val = exprContext.getExprContextMap().get(key);
                getExprContextMap().put(key, val);
            }

            setContainsReturnStmt(exprContext.containsReturnStmt());
            setReturnStmtValue(exprContext.getReturnStmtValue());
            setStaticReference(exprContext.isStaticReference());
            setContainsBreakStmt(exprContext.containsBreakStmt());
            setContainsContinueStmt(exprContext.containsContinueStmt());
            setEvaluated(exprContext.isEvaluated());
            setExprValue(exprContext.getExprValue());
        }
    }

    public ExprContext getChildExprContext(final GenericExpr expr) {
        final long exprId = expr.getExprId();
        // Yields null when no context is registered for that expression's id.
        return getExprContextMap().get(exprId);
    }

    public Map<Long, ExprContext> getExprContextMap() { return this.exprContextMap; }

    public ExprValue getExprValue() { return this.exprValue; }

    public void setExprValue(final ExprValue exprValue) { this.exprValue = exprValue; }

    public ExprValue getReturnStmtValue() { return this.returnStmtValue; }

    public void setContainsReturnStmt(final boolean containsReturnStmt) {
        this.containsReturnStmt = containsReturnStmt;
    }

    public void setReturnStmtValue(final ExprValue returnStmtValue) {
        this.returnStmtValue = returnStmtValue;
    }

    public boolean containsReturnStmt() { return this.containsReturnStmt; }

    public boolean isStaticReference() { return this.staticReference; }

    public void setStaticReference(final boolean staticReference) { this.staticReference = staticReference; }

    public boolean containsContinueStmt() { return this.containsContinueStmt; }

    public void setContainsContinueStmt(final boolean containsContinueStmt) {
        this.containsContinueStmt = containsContinueStmt;
    }

    public boolean containsBreakStmt() { return this.containsBreakStmt; }

    public void setContainsBreakStmt(final boolean containsBreakStmt) {
        this.containsBreakStmt = containsBreakStmt;
    }

    public boolean isEvaluated() { return this.evaluated; }

    public void setEvaluated(final boolean evaluated) { this.evaluated = evaluated; }

    @Override
    public String toString() {
        final String val = (getExprValue() == null) ? "null" : getExprValue().toString();
        // Shows the quoted name, the holder's text and the value, with "null" when no value is
        // stored.
        return String.format("[(%s) %s %s]", Utils.quote(getName()), this.exprListHolder.toString(), val);
    }
}
