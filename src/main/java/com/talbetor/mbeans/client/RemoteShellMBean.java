/*
 * Management bean for a remote shell. It publishes the session type's enum name as its shell type,
 * with a fixed bean name and no bean type.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.common.SessionType;
import com.melrotia.dsji.util.GenericMBean;

public class RemoteShellMBean
        extends GenericMBean
        implements RemoteShellMXBean {
  /**
   * Computed from the runtime class, so this class yields "RemoteShell"; a subclass would get its
   * own simple name with each "MBean" removed.
   */
  private final String         mbeanName = this.getClass()
                                               .getSimpleName()
                                               .replaceAll("MBean", "");
  private final ClientProxySession session;
  private final SessionType        sessionType;

  public RemoteShellMBean(final ClientProxySession session, final SessionType sessionType) {
    this.session = session;
    this.sessionType = sessionType;
  }

  @Override
  protected String getMBeanType() { return null; }

  @Override
  public String getMBeanName() { return this.mbeanName; }

  @Override
  public String getRemoteShellType() { return this.sessionType.name(); }
}
