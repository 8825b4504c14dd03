/*
 * Publishes the group's management beans to scripts as variables, each typed MBean and named after
 * its constant. Every ValueSource resolves the group session with getGroupContext and reads one
 * bean from getGroupMBeans(), so the bean is looked up again on each evaluation rather than
 * stored. The static block gathers the descriptions into the list returned by getVariables; desc
 * is private, so that list is how code outside the enum reaches them.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

@IncludeInDocs
public enum GroupServerMBeans {

  /**
   * All constants share the value class MBean, so scripts see one type and can tell the beans
   * apart only by variable name.
   */
  beaconAdminMBean(MBean.class,
                   new ValueSource<MBean>() {
                     // The throws clause matches the ValueSource signature; a null group session
                     // or a null getGroupMBeans() result ends in NullPointerException instead.
                     public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                       return getGroupContext(evalContext).getGroupMBeans().getBeaconAdminMBean();
                     }
                   }),
  timerAdminMBean(MBean.class,
                  new ValueSource<MBean>() {
                    public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                      return getGroupContext(evalContext).getGroupMBeans().getTimerAdminMBean();
                    }
                  }),
  notifListenerAdminMBean(MBean.class,
                          new ValueSource<MBean>() {
                            public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                              return getGroupContext(evalContext).getGroupMBeans().getNotifListenerAdminMBean();
                            }
                          }),
  clientProxyConfigInstanceAdminMBean(MBean.class,
                                      new ValueSource<MBean>() {
                                        public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                                          return getGroupContext(evalContext).getGroupMBeans().getClientProxyConfigInstanceAdminMBean();
                                        }
                                      }),
  serverLinkConfigInstanceAdminMBean(MBean.class,
                                     new ValueSource<MBean>() {
                                       public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                                         return getGroupContext(evalContext).getGroupMBeans().getServerLinkConfigInstanceAdminMBean();
                                       }
                                     }),
  clientProxyConfigAdminMBean(MBean.class,
                              new ValueSource<MBean>() {
                                public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                                  return getGroupContext(evalContext).getGroupMBeans().getClientProxyConfigAdminMBean();
                                }
                              }),
  serverLinkConfigAdminMBean(MBean.class,
                             new ValueSource<MBean>() {
                               public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                                 return getGroupContext(evalContext).getGroupMBeans().getServerLinkConfigAdminMBean();
                               }
                             }),
  clientProxyAdminMBean(MBean.class,
                        new ValueSource<MBean>() {
                          public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                            return getGroupContext(evalContext).getGroupMBeans().getClientProxyAdminMBean();
                          }
                        }),
  serverLinkAdminMBean(MBean.class,
                       new ValueSource<MBean>() {
                         public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                           return getGroupContext(evalContext).getGroupMBeans().getServerLinkAdminMBean();
                         }
                       }),
  mbeanServerAdminMBean(MBean.class,
                        new ValueSource<MBean>() {
                          public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                            return getGroupContext(evalContext).getGroupMBeans().getMBeanServerAdminMBean();
                          }
                        }),
  /**
   * Note the plural Groups: this variable and its getter are spelled differently from the
   * MBeanServerGroupAdmin admin object, so search for the exact spelling when renaming.
   */
  mbeanServerGroupsAdminMBean(MBean.class,
                              new ValueSource<MBean>() {
                                public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
                                  return getGroupContext(evalContext).getGroupMBeans().getMBeanServerGroupsAdminMBean();
                                }
                              });

  /**
   * Populated only after all constants exist; the constructor cannot add to it because an enum
   * constructor may not touch a non-constant static field.
   */
  private static final List<VariableDescription> varList = Lists.newArrayList();

  static {
    // Iterates values() in declaration order, so the list holds the beans in the order written
    // above, and reordering the constants reorders it.
    for (final GroupServerMBeans var : values())
      varList.add(var.desc);
  }

  /**
   * Built once per constant when the enum class loads and never replaced.
   */
  private final transient VariableDescription desc;

  /**
   * Uses name() as the variable name, so the script-visible name is exactly the constant
   * identifier, which is lower camel case in this enum.
   */
  GroupServerMBeans(final Class<?> valueClass, final ValueSource<?> valueSource) {
    this.desc = new VariableDescription(name(), valueClass, valueSource);
  }

  /**
   * Resolves the session the same way as GroupServerAdminObjects: a user session is mapped to its
   * group session, and a group session is returned as is.
   */
  private static GroupSessionContext getGroupContext(final DsjiEvaluationContext evalContext) {
    final DsjiSessionContext sessionContext = evalContext.getSessionContext();
    // Example: evaluating timerAdminMBean from a UserSessionContext goes to
    // getGroupSessionContext(), then to getGroupMBeans().getTimerAdminMBean(). From any other
    // context that is not a GroupSessionContext, the cast below throws ClassCastException.
    if (sessionContext instanceof UserSessionContext)
      return ((UserSessionContext)sessionContext).getGroupSessionContext();
    else
      return (GroupSessionContext)sessionContext;
  }

  /**
   * Returns the shared mutable list itself, so a caller that modifies it changes what every later
   * caller sees.
   */
  @Hidden
  public static List<VariableDescription> getVariables() {
    return varList;
  }
}
