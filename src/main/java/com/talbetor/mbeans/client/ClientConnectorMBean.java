/*
 * Publishes a client connector's read-only details as management attributes. Each getter asks the
 * subclass for its connector through getConnector and returns the connector's value unchanged, so
 * a subclass only supplies the connector, a bean name and a bean type.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientConnector;
import com.melrotia.dsji.util.GenericMBean;

import java.net.URI;

public abstract class ClientConnectorMBean
        extends GenericMBean
        implements ClientConnectorMXBean {
  /**
   * Called on every attribute read, so it must return a non-null connector for as long as the bean
   * is registered; a null connector makes each getter throw NullPointerException.
   */
  protected abstract ClientConnector getConnector();

  @Override
  public String getBridgeVersion() {
    return this.getConnector()
               .getBridgeVersion();
  }

  @Override
  public String getConnectionDesc() {
    return this.getConnector()
               .getConnectionDesc();
  }

  @Override
  public String getHostName() {
    return this.getConnector()
               .getHostName();
  }

  @Override
  public String getLoginName() {
    return this.getConnector()
               .getLoginName();
  }

  @Override
  public URI getServerUrl() {
    return this.getConnector()
               .getServerUrl();
  }

  @Override
  public String getSessionName() {
    return this.getConnector()
               .getSessionName();
  }

  @Override
  public long getStartTime() {
    return this.getConnector()
               .getStartTime();
  }

  /**
   * The only getter whose connector method has a different name (isDynamicConnector).
   */
  @Override
  public boolean isDynamic() {
    return this.getConnector()
               .isDynamicConnector();
  }
}
