/*
 * A user session for client-proxy clients. The constructor passes everything to UserSession, then
 * creates the session MXBean and adds it to the system MBean server before firing the
 * construction-complete event. Option flags are exposed as JSON properties read from
 * ClientProxyOptions. startClientProxy builds a statement string and runs it. connectorsAsJson
 * serializes the admin's connectors for this session's client-side MBean server.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.common.SessionType;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.mbeans.clientproxies.ClientProxySessionMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class ClientProxySession
    extends UserSession<ClientProxySession, ClientProxyOptions> {

  private static final long serialVersionUID = 6794949354806476712L;

  @Hidden
  public ClientProxySession(final Set<SessionType> sessionTypes,
                            final UserSessionConfig sessionConfig,
                            final String remoteAddress,
                            final ClientProxyOptions options,
                            final String clientMBeanServerName,
                            final User user,
                            final MessageEvent messageEvent,
                            final long clientSideClientId)
      throws StatementException {

    super(sessionTypes,
          sessionConfig,
          remoteAddress,
          options,
          clientMBeanServerName,
          user,
          messageEvent,
          clientSideClientId);

    // Assigns the inherited MXBean field; it must be set before addMBean reads it through
    // getUserSessionMXBean().
    userSessionMXBean = new ClientProxySessionMBean(this);
    addMBean(getSystemMBeanServer(),
             getUserSessionMXBean());

    fireConstructorCompleteEvent(true);
  }

  /**
   * Builds a call statement on the client MBean statement, e.g. server "srv1" and port 9000 give
   * "<client stmt>.startClientProxy(<string arg of srv1>, 9000)". It executes that statement and
   * casts the result to String.
   */
  public String startClientProxy(final String serverName,
                                 final int port)
      throws StatementException {

    final String stmt = String.format("%s.startClientProxy(%s, %d)",
                                getClientMBeanStmt(),
                                Utils.getStringArg(serverName),
                                port);

    return (String) executeStatement(stmt);
  }

  /**
   * Each flag getter delegates directly to the session options.
   */
  @JsonProperty
  public boolean isDynamicClientProxyAllowed() {
    return getOptions().isDynamicClientProxyAllowed();
  }

  @JsonProperty
  public boolean isShellEnabled() {
    return getOptions().isShellEnabled();
  }

  @JsonProperty
  public boolean isWebDavEnabled() {
    return getOptions().isWebDavEnabled();
  }

  @JsonProperty
  public boolean isWebDavRunAsRoot() {
    return getOptions().isWebDavRunAsRoot();
  }

  @JsonProperty
  public boolean isWebDavAnalyticsEnabled() {
    return getOptions().isWebDavAnalyticsEnabled();
  }

  @JsonProperty
  public boolean isWebDavLoggingEnabled() {
    return getOptions().isWebDavLoggingEnabled();
  }

  /**
   * Looks up the connectors registered by the client-proxy admin under this session's client-side
   * MBean server name and returns them as one JSON value.
   */
  public String connectorsAsJson() {

    final ClientProxyAdmin admin = getGroupSessionContext()
        .getClientProxyAdmin();

    final String mbeanServerName = getClientSideUserSessionMBeanServerName();

    final ClientProxyConnector[] connectors = admin
        .getConnectors(mbeanServerName);

    return JsonSupport.asJson(connectors);
  }
}
