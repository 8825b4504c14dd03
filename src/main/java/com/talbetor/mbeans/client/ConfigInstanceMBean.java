/*
 * Management bean for a named configuration instance backed by a user session client. Its bean
 * name is the configuration name alone, not the inherited login@host-id form.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.bridge.common.SessionType;

public class ConfigInstanceMBean
        extends ClientSessionMBean
        implements ConfigInstanceMXBean {
  private final String configName;

  public ConfigInstanceMBean(final SessionType sessionType,
                             final String configName,
                             final UserSessionClient userSessionClient) {
    // The UserSessionClient serves as the connector, so user name, start time and connection
    // description all come from it.
    super(userSessionClient, sessionType);
    this.configName = configName;
  }

  @Override
  public String getConnectionDesc() {
    return this.getConnector()
               .getConnectionDesc();
  }

  private String getConfigName() {
    return this.configName;
  }

  @Override
  public String getMBeanName() {
    return this.getConfigName();
  }
}
