/*
 * Keeps parsed lambdas by name: addLambda hands a description's text to DsjiGrammar.evaluateLambda
 * with the shared evaluation context and stores the resulting LambdaExpr, which getLambda later
 * looks up.
 */
package com.melrotia.dsji;

import com.google.common.collect.Maps;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.Map;

public class Lambdas {
  /**
   * A concurrent map, so lookups can run alongside additions; adding a name that already exists
   * replaces the earlier lambda.
   */
  private final Map<String, LambdaExpr> lambdaMap = Maps.newConcurrentMap();
  private final DsjiEvaluationContext evalContext;
  private final DsjiGrammar grammar;

  public Lambdas(final DsjiEvaluationContext evalContext, final DsjiGrammar grammar) {
    this.evalContext = evalContext;
    this.grammar = grammar;
  }

  public DsjiEvaluationContext getEvalContext() { return evalContext; }

  private DsjiGrammar getGrammar() { return grammar; }

  /**
   * Returns null when no lambda has been added under this name.
   */
  public LambdaExpr getLambda(final String name) { return lambdaMap.get(name); }

  public void addLambdas(final Collection<LambdaDescription> lambdas) throws StatementException {
    // Stops at the first description that fails to parse, and the ones already added stay in the
    // map.
    for (final LambdaDescription lambda : lambdas)
      addLambda(lambda);
  }

  public void addLambda(final LambdaDescription lambda) throws StatementException {
    // Parsing happens before the put, so a StatementException leaves any existing entry under this
    // name unchanged.
    final LambdaExpr lambdaExpr = getGrammar().evaluateLambda(this.getEvalContext(), lambda.getLambdaText());
    lambdaMap.put(lambda.getName(), lambdaExpr);
  }
}
