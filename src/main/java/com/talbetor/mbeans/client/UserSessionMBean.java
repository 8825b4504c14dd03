/*
 * Base for beans that wrap a UserSession. The session's own client becomes the connector, the bean
 * name is the class's simple name without "MBean", and shell input is evaluated remotely through
 * the session.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.bridge.common.SessionType;
import com.melrotia.abob.common.ObjectBridgeException;

import javax.management.OperationsException;

public abstract class UserSessionMBean
        extends ClientSessionMBean {
  private final String      mbeanName = this.getClass()
                                            .getSimpleName()
                                            .replaceAll("MBean", "");
  private final UserSession userSession;

  public UserSessionMBean(final UserSession userSession, final SessionType sessionType) {
    // The session is dereferenced before the field is set, so a null userSession throws
    // NullPointerException during construction.
    super(userSession.getUserSessionClient(), sessionType);
    this.userSession = userSession;
  }

  @Override
  public UserSessionClient getConnector() { return (UserSessionClient) super.getConnector(); }

  protected UserSession getUserSession() { return this.userSession; }

  @Override
  protected String getMBeanType() { return null; }

  @Override
  public String getMBeanName() { return this.mbeanName; }

  public String getConnectionDesc() {
    return this.getConnector()
               .getConnectionDesc();
  }

  public String evaluate(final String input) throws OperationsException {
    try {
      return this.getUserSession().remoteEvaluateStatement(input);
    } catch (ObjectBridgeException e) {
      // The bridge exception becomes an OperationsException holding only its base message, so JMX
      // callers receive a standard exception type.
      throw new OperationsException(e.getBaseMessage());
    }
  }
}
