/*
 * Authenticates a server-link connection to an MBean server that is already known by name in the
 * session's user group. authenticateOnServer checks the token against that name, resolves the
 * MBeanServer, and refuses it if it is already connected. It then looks up the server-link config
 * member and builds a ServerLinkConnector, stores it with setConnector, and returns a success
 * response carrying the configured check period. A StatementException from any of these steps is
 * written to the session log and rethrown as RequestException.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.bridge.client.ServerLinkSession;
import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateServerLinkByNameRequest
        extends AuthenticateServerLink {

    private static final long serialVersionUID = -95158709129742327L;
    private static final Logger logger = Logger.getLogger(AuthenticateServerLinkByNameRequest.class);

    public AuthenticateServerLinkByNameRequest(final String clientSiderUserSessionMBeanServerName,
                                               final long clientSideClientId,
                                               final String serverSideClientId,
                                               final String configName,
                                               final String mbeanServerName,
                                               final boolean isDynamicConnector) {
        super(clientSiderUserSessionMBeanServerName, clientSideClientId, serverSideClientId, configName,
              mbeanServerName, isDynamicConnector);
    }

    @Override
    public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                           final GenericSession session,
                                                           final MessageEvent event) throws RequestException {

        try {
            // Runs before any lookup, so resolving the server and building the connector happen
            // only after this call returns normally.
            session.validateSessionAuthToken(getAuthToken(), getMBeanServerName());
            final UserGroup userGroup = session.getUserGroup();
            // The name is resolved within the session's own user group, not across all groups.
            final MBeanServer mbeanServer = getMBeanServer(userGroup, getMBeanServerName());

            // A named server takes only one connector; a second link to the same name fails here,
            // before any config lookup or connector is created.
            if (mbeanServer.isConnected())
                throw new RequestException("Server connector for %s already connected.",
                                           Utils.quote(getMBeanServerName()));

            // Uses the resolved server's getName() together with the request's config name; the
            // same pair also feeds the connector's description through
            // ServerLinkSession.getNameDesc.
            final ServerLinkConfigMember serverLinkConfig = getServerLinkConfigMember(session, getConfigName(),
                                                                                      mbeanServer.getName());
            // Set isSystemConnector to false
            final ServerLinkConnector connector = new ServerLinkConnector(
                    getClientSideUserSessionMBeanServerName(),
                    serverLinkConfig,
                    false,
                    session, mbeanServer, isDynamicConnector(), event, getClientSideClientId(),
                    ServerLinkSession.getNameDesc(serverLinkConfig, getConfigName(),
                                                  mbeanServer));
            // Stores the connector on this request; the success response built next is created
            // from this request.
            setConnector(connector);

            final AuthenticateResponse authResponse = AuthenticateResponse.getSuccess(this);
            // The period in milliseconds comes from the global configuration and goes back to the
            // client with the response.
            final int checkPeriod = TalbeTorConfig.getServerLinkCheckPeriodMillis();
            authResponse.setCheckPeriod(checkPeriod);
            return authResponse;
        }
        catch (StatementException e) {
            // The failure is recorded in the session's log at error level before being wrapped, so
            // it appears there as well as in the returned exception.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server name connector: %s", e.getMessage());
        }
    }
}
