/*
 * Registers the server-side script lambdas: each constant pairs its own name with a lambda text,
 * and a static block gathers the descriptions, in declaration order, into the list getLambdas
 * returns, so adding a constant is enough to register another lambda.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.LambdaDescription;

import java.util.List;

public enum GroupServerLambdas {
  PrintMethod("#out.print"),
  PrintlnMethod("#out.println"),
  PrintfMethod("#out.printf"),
  SprintfMethod("#out.sprintf");

  private static final List<LambdaDescription> lambdaList = Lists.newArrayList();

  static {
    for (final GroupServerLambdas var : values())
      lambdaList.add(var.desc);
  }

  private final transient LambdaDescription desc;

  GroupServerLambdas(final String lambdaText) {
    this.desc = new LambdaDescription(name(), lambdaText);
  }

  @Hidden
  public static List<LambdaDescription> getLambdas() {
    return lambdaList;
  }
}
