/*
 * Exposes the server's administration objects to scripts as named variables, one per constant, and
 * collects their descriptions into the list getVariables returns. Each ValueSource runs at
 * evaluation time. UserAdmin comes straight from the server bridge singleton. Every other constant
 * first resolves a group session through getGroupContext and then asks it for the matching admin
 * object. That helper lets the same variables work whether the script runs in a user session,
 * which is mapped to its group session, or directly in a group session.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.grammar.expr.ValueSource;

import java.util.List;

@IncludeInDocs
public enum GroupServerAdminObjects {
  /**
   * The constant name becomes the variable name, so renaming a constant changes what scripts must
   * write; the class is passed as the variable's value type.
   */
  UserAdmin(com.talbetor.shellobjects.UserAdmin.class,
            new ValueSource<com.talbetor.shellobjects.UserAdmin>() {
              public com.talbetor.shellobjects.UserAdmin getValue(final DsjiEvaluationContext evalContext) {
                // This is the only constant that skips getGroupContext, so its value does not
                // depend on the session that evaluates it.
                return ServerBridgeConnection.getSingleton().getUserAdmin();
              }
            }),
  ServerLinkAdmin(com.talbetor.shellobjects.ServerLinkAdmin.class,
                  new ValueSource<com.talbetor.shellobjects.ServerLinkAdmin>() {
                    public com.talbetor.shellobjects.ServerLinkAdmin getValue(final DsjiEvaluationContext evalContext) {
                      // Resolved again on each evaluation; in a user session the admin object
                      // comes from that user's group session, not from the user session itself.
                      return getGroupContext(evalContext).getServerLinkAdmin();
                    }
                  }),
  ClientProxyAdmin(com.talbetor.shellobjects.ClientProxyAdmin.class,
                   new ValueSource<com.talbetor.shellobjects.ClientProxyAdmin>() {
                     public com.talbetor.shellobjects.ClientProxyAdmin getValue(final DsjiEvaluationContext evalContext) {
                       return getGroupContext(evalContext).getClientProxyAdmin();
                     }
                   }),
  BeaconAdmin(com.talbetor.shellobjects.BeaconAdmin.class,
              new ValueSource<com.talbetor.shellobjects.BeaconAdmin>() {
                public com.talbetor.shellobjects.BeaconAdmin getValue(final DsjiEvaluationContext evalContext) {
                  return getGroupContext(evalContext).getBeaconAdmin();
                }
              }),
  TimerAdmin(com.talbetor.shellobjects.TimerAdmin.class,
             new ValueSource<com.talbetor.shellobjects.TimerAdmin>() {
               public com.talbetor.shellobjects.TimerAdmin getValue(final DsjiEvaluationContext evalContext) {
                 return getGroupContext(evalContext).getTimerAdmin();
               }
             }),
  MBeanServerGroupAdmin(com.talbetor.shellobjects.MBeanServerGroupAdmin.class,
                        new ValueSource<com.talbetor.shellobjects.MBeanServerGroupAdmin>() {
                          public com.talbetor.shellobjects.MBeanServerGroupAdmin getValue(final DsjiEvaluationContext evalContext) {
                            return getGroupContext(evalContext).getMBeanServerGroupAdmin();
                          }
                        }),
  ClientProxyConfigAdmin(com.talbetor.shellobjects.ClientProxyConfigAdmin.class,
                         new ValueSource<com.talbetor.shellobjects.ClientProxyConfigAdmin>() {
                           public com.talbetor.shellobjects.ClientProxyConfigAdmin getValue(final DsjiEvaluationContext evalContext) {
                             return getGroupContext(evalContext).getClientProxyConfigAdmin();
                           }
                         }),
  ServerLinkConfigAdmin(com.talbetor.shellobjects.ServerLinkConfigAdmin.class,
                        new ValueSource<com.talbetor.shellobjects.ServerLinkConfigAdmin>() {
                          public com.talbetor.shellobjects.ServerLinkConfigAdmin getValue(final DsjiEvaluationContext evalContext) {
                            return getGroupContext(evalContext).getServerLinkConfigAdmin();
                          }
                        }),
  MBeanServerAdmin(com.talbetor.shellobjects.MBeanServerAdmin.class,
                   new ValueSource<com.talbetor.shellobjects.MBeanServerAdmin>() {
                     public com.talbetor.shellobjects.MBeanServerAdmin getValue(final DsjiEvaluationContext evalContext) {
                       return getGroupContext(evalContext).getMBeanServerAdmin();
                     }
                   }),
  NotifListenerAdmin(com.talbetor.shellobjects.NotifListenerAdmin.class,
                     new ValueSource<com.talbetor.shellobjects.NotifListenerAdmin>() {
                       public com.talbetor.shellobjects.NotifListenerAdmin getValue(final DsjiEvaluationContext evalContext) {
                         return getGroupContext(evalContext).getNotifListenerAdmin();
                       }
                     }),
  ClientProxyConfigInstanceAdmin(com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin.class,
                                 new ValueSource<com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin>() {
                                   public com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin getValue(final DsjiEvaluationContext evalContext) {
                                     return getGroupContext(evalContext).getClientProxyConfigInstanceAdmin();
                                   }
                                 }),
  ServerLinkConfigInstanceAdmin(com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin.class,
                                new ValueSource<com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin>() {
                                  public com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin getValue(final DsjiEvaluationContext evalContext) {
                                    return getGroupContext(evalContext).getServerLinkConfigInstanceAdmin();
                                  }
                                }),
  UserSessionAdmin(com.talbetor.shellobjects.UserSessionAdmin.class,
                   new ValueSource<com.talbetor.shellobjects.UserSessionAdmin>() {
                     public com.talbetor.shellobjects.UserSessionAdmin getValue(final DsjiEvaluationContext evalContext) {
                       return getGroupContext(evalContext).getUserSessionAdmin();
                     }
                   });

  /**
   * Filled by the static block below rather than by the constructor, because an enum constructor
   * may not read a non-constant static field; the constants are created before this field is
   * initialised.
   */
  private static final List<VariableDescription> varList = Lists.newArrayList();

  static {
    // values() returns constants in declaration order, so the list order matches the order written
    // above.
    for (final GroupServerAdminObjects var : values())
      varList.add(var.desc);
  }

  private final transient VariableDescription desc;

  /**
   * name() is usable here because Enum sets the name before the enum's own constructor body runs.
   */
  GroupServerAdminObjects(final Class<?> valueType, final ValueSource<?> valueSource) {
    this.desc = new VariableDescription(name(), valueType, valueSource);
  }

  /**
   * Maps a supported session to a group session. For example, a script in a UserSessionContext
   * gets that session's getGroupSessionContext(), and a script in a GroupSessionContext gets the
   * same context back unchanged.
   */
  private static GroupSessionContext getGroupContext(final DsjiEvaluationContext evalContext) {
    final DsjiSessionContext sessionContext = evalContext.getSessionContext();
    // Any other DsjiSessionContext type reaches the cast below and throws ClassCastException. A
    // null session context also reaches the cast and yields null, so the caller's getter call then
    // throws NullPointerException.
    if (sessionContext instanceof UserSessionContext)
      return ((UserSessionContext)sessionContext).getGroupSessionContext();
    else
      return (GroupSessionContext)sessionContext;
  }

  /**
   * Returns the shared list itself, so a change made by one caller is seen by every other caller.
   */
  @Hidden
  public static List<VariableDescription> getVariables() {
    return varList;
  }

}
