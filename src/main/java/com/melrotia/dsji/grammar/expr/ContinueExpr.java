/*
 * Implements a continue statement: it only sets the continue flag on its context, for enclosing
 * loop code to read, and yields the null value.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class ContinueExpr
        extends ExprWithoutDelegate {

    public ContinueExpr() { super("continue", true); }

    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {

        // The flag is the only effect; reading and clearing it is left to the enclosing
        // statements.
        setContainsContinueStmt(exprContext, true);
        return ExprValue.NULL_VALUE;
    }

    public String toString() { return "continue"; }
}
