/*
 * Handles a client proxy's authentication request on the server. It validates the session's token
 * for the requested MBean server, then resolves the MBean server and client-proxy configuration
 * that the session's user group may use. From these it builds a ClientProxyConnector tied to the
 * incoming network event. The connector is stored on this request before a success response is
 * built from it, and that response also carries the configured check period in milliseconds. Any
 * StatementException raised in these steps is logged and rethrown as a RequestException, so the
 * caller sees one failure type.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.shellobjects.ClientProxyConfigMember;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateClientProxyRequest
    extends AuthenticateRequest {

  private final static long serialVersionUID = 5999691101403611620L;

  private static final Logger logger = Logger.getLogger(AuthenticateClientProxyRequest.class);

  /**
   * Name supplied by the client for its client-side user session MBean server. It is passed
   * unchanged to the connector.
   */
  private final String clientSiderUserSessionMBeanServerName;
  private final String configName;
  /**
   * Port supplied by the client. It is used both to select the config member and to build the
   * connector.
   */
  private final int port;

  public AuthenticateClientProxyRequest(final String clientSiderUserSessionMBeanServerName,
                                        final long clientSideClientId,
                                        final String serverSideClientId,
                                        final String configName,
                                        final String mbeanServerName,
                                        final int port,
                                        final boolean isDynamic) {
    super(clientSideClientId, serverSideClientId, mbeanServerName, null, isDynamic);
    this.clientSiderUserSessionMBeanServerName = clientSiderUserSessionMBeanServerName;
    this.configName = configName;
    this.port = port;
  }

  private String getClientSideUserSessionMBeanServerName() {
    return this.clientSiderUserSessionMBeanServerName;
  }

  private String getConfigName() {
    return this.configName;
  }

  private int getPort() {
    return this.port;
  }

  @Override
  public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                         final GenericSession session,
                                                         final MessageEvent event)
      throws RequestException {

    try {
      // Runs before any lookup or connector creation, so an exception here leaves no connector set
      // on this request.
      session.validateSessionAuthToken(getAuthToken(), getMBeanServerName());
      final UserGroup userGroup = session.getUserGroup();

      // The MBean server is looked up by the requested name within the user group. From here on,
      // its own getName() result is used instead of the requested string.
      final MBeanServer mbeanServer = getMBeanServer(userGroup, getMBeanServerName());
      final String mbeanServerName = mbeanServer.getName();

      // The config member is chosen by config name, the resolved MBean server name and the
      // client's port.
      final ClientProxyConfigMember configMember = getClientProxyConfigMember(session,
                                                                             getConfigName(),
                                                                             mbeanServerName,
                                                                             getPort());

      // The connector is bound to the incoming message event and to the client-side ids and names
      // that this request carried.
      final ClientProxyConnector connector = new ClientProxyConnector(getClientSideUserSessionMBeanServerName(),
                                                                      configMember,
                                                                      session,
                                                                      mbeanServer,
                                                                      getPort(),
                                                                      isDynamicConnector(),
                                                                      event,
                                                                      getClientSideClientId());

      // Set before getSuccess(this), so the request passed to it already holds the connector.
      setConnector(connector);

      final AuthenticateResponse response = AuthenticateResponse.getSuccess(this);

      // The period is read from configuration rather than from the request, so it does not depend
      // on what the client sent.
      final int checkPeriod = TalbeTorConfig.getClientProxyCheckPeriodMillis();
      response.setCheckPeriod(checkPeriod);

      return response;
    }
    catch (StatementException e) {
      // The full exception is logged here. The RequestException carries only its message, inserted
      // into the format text.
      logger.error(e);
      throw new RequestException("Error creating ClientProxyConnector [%s].", e.getMessage());
    }
  }
}
