/*
 * Registers client-side script lambdas: each constant pairs its own name with a lambda text, and a
 * static block gathers the resulting descriptions, in declaration order, into the list getLambdas
 * returns.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.LambdaDescription;

import java.util.List;

public enum ClientLambdas {
  AssignMethod("#vars.assign"),
  UnassignMethod("#vars.unassign");

  private static final List<LambdaDescription> lambdaList = Lists.newArrayList();

  static {
    for (final ClientLambdas var : values())
      lambdaList.add(var.desc);
  }

  private final transient LambdaDescription desc;

  ClientLambdas(final String lambdaText) {
    this.desc = new LambdaDescription(name(), lambdaText);
  }

  @Hidden
  public static List<LambdaDescription> getLambdas() {
    return lambdaList;
  }
}
