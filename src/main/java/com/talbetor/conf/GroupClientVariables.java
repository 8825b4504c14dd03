/*
 * Declares the variables a client-side script session can read. Each constant builds a
 * VariableDescription from its own name, a value type and a ValueSource, and the static block
 * gathers these, in declaration order, into the one list getVariables returns. A ValueSource
 * computes its value only when getValue is called with the current evaluation context, so each
 * read reflects the session at that moment rather than a stored value.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.jmx.ClientDetails;
import com.talbetor.jmx.ClientDsjiSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.Log;

import java.util.Date;
import java.util.List;

public enum GroupClientVariables {
  System(com.melrotia.dsji.shellobjects.System.class,
         new ValueSource<com.melrotia.dsji.shellobjects.System>() {
           public com.melrotia.dsji.shellobjects.System getValue(final DsjiEvaluationContext evalContext) {
             // Ignores the evaluation context; the value is whatever the bridge singleton returns
             // at the time of the read.
             return ClientBridgeConnection.getSingleton().getSystemVars();
           }
         }),
  groupLog(Log.class,
           new ValueSource<Log>() {
             public Log getValue(final DsjiEvaluationContext evalContext) {
               return evalContext.getSessionContext().getLog();
             }
           }),
  vars(Variables.class,
       new ValueSource<Variables>() {
         public Variables getValue(final DsjiEvaluationContext evalContext) {
           return evalContext.getSessionContext().getVariables();
         }
       }),
  clientInfo(ClientDetails.class,
             new ValueSource<ClientDetails>() {
               public ClientDetails getValue(final DsjiEvaluationContext evalContext) {
                 // Casts the session context, so reading clientInfo in a session whose context is
                 // not a ClientDsjiSessionContext throws ClassCastException.
                 return ((ClientDsjiSessionContext)evalContext.getSessionContext()).getClientDetails();
               }
             }),
  now(Date.class,
               new ValueSource<Date>() {
                 public Date getValue(DsjiEvaluationContext evalContext) {
                   // Builds a new Date on every evaluation, so two reads of now in one script can
                   // differ.
                   return new Date(java.lang.System.currentTimeMillis());
                 }
               });

  private static final List<VariableDescription> varList = Lists.newArrayList();

  static {
    for (final GroupClientVariables var : values())
      varList.add(var.desc);
  }

  private final transient VariableDescription desc;

  GroupClientVariables(final Class<?> valueType, final ValueSource<?> valueSource) {
    this.desc = new VariableDescription(name(), valueType, valueSource);
  }

  @Hidden
  public static List<VariableDescription> getVariables() {
    return varList;
  }
}
