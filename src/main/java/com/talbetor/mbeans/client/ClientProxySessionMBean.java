/*
 * Management bean for a client proxy user session. It narrows the inherited session to
 * ClientProxySession, lets an operator start a client proxy for a named MBeanServer on a port, and
 * reports whether the session options allow dynamic proxies.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.common.SessionType;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Date;

import javax.management.OperationsException;

import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

public class ClientProxySessionMBean
        extends UserSessionMBean
        implements ClientProxySessionMXBean {

  public ClientProxySessionMBean(final UserSession userSession, final SessionType sessionType) {
    super(userSession, sessionType);
  }

  @Override
  protected ClientProxySession getUserSession() {
    // The cast assumes the constructor received a ClientProxySession; any other UserSession type
    // throws ClassCastException here on first use.
    return (ClientProxySession) super.getUserSession();
  }

  @Override
  public String startClientProxy(final String name, final int port)
          throws OperationsException {
    try {
      this.getUserSession()
          .startClientProxy(name, port);
      return format("ClientProxy started on port %d for MBeanServer %s at %s",
                    port,
                    quote(name),
                    new Date());

    } catch (StatementException e) {
      // Only the statement error's message is carried over, so the JMX caller gets a standard
      // javax.management exception without the original as its cause.
      throw new OperationsException(e.getMessage());
    }
  }

  @Override
  public boolean isDynamicClientProxyAllowed() {
    return this.getUserSession()
               .getOptions()
               .isDynamicClientProxyAllowed();
  }
}
