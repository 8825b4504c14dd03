/*
 * Management bean for one client proxy connector. It holds the connector given to its constructor,
 * hands it to the inherited getters, and builds its name from the connector and its type from the
 * ClientProxyConnector session type.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.bridge.common.SessionType;

public class ClientProxyConnectorMBean
        extends ClientConnectorMBean
        implements ClientProxyConnectorMXBean {
  private final ClientProxyConnector clientProxyConnector;

  public ClientProxyConnectorMBean(final ClientProxyConnector clientProxyConnector) {
    this.clientProxyConnector = clientProxyConnector;
  }

  @Override
  protected ClientProxyConnector getConnector() { return this.clientProxyConnector; }

  @Override
  public String getMBeanName() {
    // Joins config name, server name and port with hyphens: config "main", server "srv" and port
    // 9000 give "main-srv-9000", so proxies with the same config and server on different ports get
    // different names.
    return String.format("%s-%s-%s",
                         this.getConnector()
                             .getConfigName(),
                         this.getConnector()
                             .getMBeanServerName(),
                         this.getConnector()
                             .getPort());
  }

  @Override
  protected String getMBeanType() { return SessionType.ClientProxyConnector.getMBeanType(); }
}
