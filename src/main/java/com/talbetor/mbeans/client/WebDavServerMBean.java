/*
 * Management bean for the WebDAV server. Its type attribute is the session type's enum name. The
 * port and the request counters are read on each call from the server held by the UserSession
 * singleton, not from the session given to the constructor.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.common.SessionType;
import com.melrotia.dsji.util.GenericMBean;

public class WebDavServerMBean
        extends GenericMBean
        implements WebDavServerMXBean {
  private final String         mbeanName = this.getClass()
                                               .getSimpleName()
                                               .replaceAll("MBean", "");
  private final ClientProxySession session;
  private final SessionType        sessionType;

  public WebDavServerMBean(final ClientProxySession session, final SessionType sessionType) {
    this.session = session;
    this.sessionType = sessionType;
  }

  @Override
  protected String getMBeanType() { return null; }

  @Override
  public String getMBeanName() { return this.mbeanName; }

  @Override
  public String getWebDavServerType() { return this.sessionType.name(); }

  @Override
  public int getPort() {
    // Nothing is cached, so each read reflects the singleton's current server; a null singleton or
    // server throws NullPointerException.
    return UserSession.getSingleton()
                      .getWebDavServer()
                      .getPort();
  }

  @Override
  public long getValidRequestCount() {
    // The three counters are separate reads, so a client sampling them may see values from
    // different moments.
    return UserSession.getSingleton()
               .getWebDavServer()
               .getValidRequestCount();
  }

  @Override
  public long getInvalidRequestCount() {
    return UserSession.getSingleton()
               .getWebDavServer()
               .getInvalidRequestCount();
  }

  @Override
  public long getCachedRequestCount() {
    return UserSession.getSingleton()
               .getWebDavServer()
               .getCachedRequestCount();
  }
}
