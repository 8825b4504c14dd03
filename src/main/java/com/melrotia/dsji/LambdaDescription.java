/*
 * Immutable pairing of a lambda's name with its source text, which Lambdas.addLambda parses and
 * stores under that name.
 */
package com.melrotia.dsji;

public class LambdaDescription {
  private final String name;
  private final String lambdaText;

  public LambdaDescription(final String name, final String lambdaText) {
    this.name = name;
    this.lambdaText = lambdaText;
  }

  public String getName() { return this.name; }

  public String getLambdaText() { return this.lambdaText; }
}
