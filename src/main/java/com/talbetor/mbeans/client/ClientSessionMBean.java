/*
 * Base for session beans. It keeps the connector and session type given at construction and
 * derives the user name, start time, bean name and bean type from them.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.common.SessionType;
import com.melrotia.dsji.util.GenericMBean;

import java.util.Date;

import static java.lang.String.format;

public abstract class ClientSessionMBean
        extends GenericMBean {
  private final ClientConnector connector;
  private final SessionType     sessionType;

  protected ClientSessionMBean(final ClientConnector connector, final SessionType sessionType) {
    this.connector = connector;
    this.sessionType = sessionType;
  }

  protected ClientConnector getConnector() { return this.connector; }

  private SessionType getSessionType() { return this.sessionType; }

  public String getUserName() { return this.getConnector().getLoginName(); }

  /**
   * The connector's long is read as milliseconds since the epoch, so the attribute is published as
   * a date.
   */
  public Date getStartTime() { return new Date(this.getConnector().getStartTime()); }

  @Override
  public String getMBeanName() {
    final ClientConnector connector = this.getConnector();
    // Builds login@host-id: login "ops", host "box1" and client id 7 give "ops@box1-7". The %d
    // needs an integer client id.
    return format("%s@%s-%d",
                  connector.getLoginName(),
                  connector.getHostName(),
                  connector.getClientSideClientId());
  }

  @Override
  protected String getMBeanType() { return this.getSessionType().getMBeanType(); }
}
