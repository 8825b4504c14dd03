/*
 * Lists the kinds of session, each tied to the MBean type string it registers under. isType
 * reports whether a set of kinds and a list of wanted kinds share any member. The two
 * config-instance kinds also have their own yes-or-no tests.
 */
package com.talbetor.bridge.common;

import java.util.Set;

public enum SessionType {
  ClientProxyUserSession("ClientProxyUserSession"),
  ServerLinkUserSession("ServerLinkUserSession"),
  ClientProxyConfigInstance("ClientProxyConfigs"),
  ServerLinkConfigInstance("ServerLinkConfigs"),
  ClientProxyConnector("ClientProxies"),
  ServerLinkConnector("ServerLinks"),
  RemoteShellInstance("RemoteShells"),
  UserWebDavInstance("WebDavProxies"),
  /**
   * Shares "WebDavProxies" with UserWebDavInstance, so the MBean type string alone cannot tell the
   * two apart.
   */
  RootWebDavInstance("WebDavProxies");

  private final String mbeanType;

  private SessionType(final String mbeanType) {
    this.mbeanType = mbeanType;
  }

  public String getMBeanType() {
    return this.mbeanType;
  }

  public static boolean isType(final Set<SessionType> types,
                               final SessionType... sessionTypes) {
    // A null set, an empty set or no wanted kinds all give false; for example, a set
    // {ServerLinkConnector} checked against (ClientProxyConnector, ServerLinkConnector) gives
    // true.
    if (types != null) {
      for (final SessionType type : types) {
        for (final SessionType sessionType : sessionTypes) {
          if (sessionType == type)
            return true;
        }
      }
    }
    return false;
  }

  public boolean isClientProxyConfigInstance() {
    return this == ClientProxyConfigInstance;
  }

  public boolean isServerLinkConfigInstance() {
    return this == ServerLinkConfigInstance;
  }
}
