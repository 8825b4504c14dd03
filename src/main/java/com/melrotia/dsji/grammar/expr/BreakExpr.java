/*
 * Evaluates break by setting the break flag in its context and yielding the null value;
 * containsBreakStmt then reports the flag to whoever checks this context.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class BreakExpr
        extends ExprWithoutDelegate {

  public BreakExpr() {
    // Top-level and with no children.
    super("break", true);
  }

  public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {
    this.setContainsBreakStmt(exprContext, true);
    return ExprValue.NULL_VALUE;
  }

  public String toString() {
    return "break";
  }
}
