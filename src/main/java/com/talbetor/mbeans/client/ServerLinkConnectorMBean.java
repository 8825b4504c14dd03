/*
 * Management bean for one server link connector. It supplies the connector to the inherited
 * getters, names itself from the connector's config and server names, and takes its type from the
 * ServerLinkConnector session type.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.bridge.common.SessionType;

import static java.lang.String.format;

public class ServerLinkConnectorMBean
        extends ClientConnectorMBean
        implements ServerLinkConnectorMXBean {
  private final ServerLinkConnector serverLinkConnector;

  public ServerLinkConnectorMBean(final ServerLinkConnector serverLinkConnector) {
    this.serverLinkConnector = serverLinkConnector;
  }

  @Override
  protected ServerLinkConnector getConnector() {
    return this.serverLinkConnector;
  }

  @Override
  public String getMBeanName() {
    // Unlike the client proxy name there is no port: config "main" and server "srv" give
    // "main-srv".
    return format("%s-%s",
                  this.getConnector()
                      .getConfigName(),
                  this.getConnector()
                      .getMBeanServerName());
  }

  @Override
  protected String getMBeanType() {
    return SessionType.ServerLinkConnector.getMBeanType();
  }
}
