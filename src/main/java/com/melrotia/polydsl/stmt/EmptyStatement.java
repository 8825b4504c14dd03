/*
 * A statement whose evaluation does nothing: no output, no error and no change to the evaluation
 * context.
 */
package com.melrotia.polydsl.stmt;

import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslEvaluationContext;

public class EmptyStatement
    extends DslStatement {
  @Override
  public void evaluateStatement(final DslEvaluationContext evalContext)
      throws StatementException {
  }
}
