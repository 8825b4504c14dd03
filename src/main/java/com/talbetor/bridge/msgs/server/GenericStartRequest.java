/*
 * Abstract base for start requests. It copies identity and connection settings from a
 * GenericSession at construction, so they travel with the serialized request, and it exposes them
 * through getters, most of which are visible only to subclasses.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.GenericSession;

import java.util.concurrent.atomic.AtomicLong;

public abstract class GenericStartRequest
  extends RequestFromServer
{
  private static final long serialVersionUID = -2267739894503178080L;
  /**
   * Being static, the counter is shared by every subclass in the JVM and is not part of the
   * serialized state. It starts at 0, and its atomic updates are thread-safe.
   */
  protected static final AtomicLong startCounter = new AtomicLong(0L);

  private final String sessionName;
  private final String loginName;
  private final String authToken;
  private final String mbeanServerName;
  private final String configName;
  private final boolean dynamicConnector;

  /**
   * session must be non-null, because its getters are called straight away.
   */
  protected GenericStartRequest(final GenericSession session,
                                final String configName,
                                final String mbeanServerName,
                                final boolean isDynamic)
  {
    // loginName takes the session's getSessionName(), while sessionName below takes getName().
    // This class's getSessionName() override returns sessionName.
    this.loginName = session.getSessionName();
    this.authToken = session.getSessionAuthToken();
    this.configName = configName;
    this.mbeanServerName = mbeanServerName;
    this.dynamicConnector = isDynamic;
    this.sessionName = session.getName();
  }

  @Override
  public String getSessionName()
  {
    return this.sessionName;
  }

  protected String getLoginName()
  {
    return this.loginName;
  }

  protected String getAuthToken()
  {
    return this.authToken;
  }

  protected String getMBeanServerName()
  {
    return this.mbeanServerName;
  }

  public String getConfigName()
  {
    return this.configName;
  }

  protected boolean isDynamicConnector()
  {
    return this.dynamicConnector;
  }
}
