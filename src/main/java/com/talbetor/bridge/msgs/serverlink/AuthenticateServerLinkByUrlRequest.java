/*
 * Authenticates a server-link connection to a server reached by URL, with the server type and
 * system-connector flag supplied in the request. authenticateOnServer checks the token against the
 * URL, builds a new MBeanServer for the requested name and URL, and refuses it if it is already
 * connected. It then finds the config member by config name and URL, creates and stores a
 * ServerLinkConnector described through ServerLinkSession.getUrlDesc, logs the creation and
 * returns success with the configured check period. A StatementException is written to the session
 * log and rethrown as RequestException.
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

public final class AuthenticateServerLinkByUrlRequest
        extends AuthenticateServerLink {

    private static final long serialVersionUID = 6164690703107762001L;
    private static final Logger logger = Logger.getLogger(AuthenticateServerLinkByUrlRequest.class);

    /**
     * Serves as the token validation target, the MBeanServer's URL, the config lookup key, the
     * connector's description input and the log text.
     */
    private final String url;
    /**
     * Passed to the MBeanServer as-is, whereas the pid variant always uses Type.User.
     */
    private final MBeanServer.Type serverType;
    /**
     * Taken from the request and forwarded to the connector; the name and pid variants always pass
     * false in this position.
     */
    private final boolean systemConnector;

    public AuthenticateServerLinkByUrlRequest(final String clientSiderUserSessionMBeanServerName,
                                              final MBeanServer.Type serverType,
                                              final boolean systemConnector,
                                              final long clientSideClientId,
                                              final String serverSideClientId,
                                              final String configName,
                                              final String mbeanServerName,
                                              final String url,
                                              final boolean isDynamicConnector) {
        super(clientSiderUserSessionMBeanServerName, clientSideClientId, serverSideClientId, configName,
              mbeanServerName, isDynamicConnector);
        this.url = url;
        this.serverType = serverType;
        this.systemConnector = systemConnector;
    }

    private String getUrl() {
        return this.url;
    }

    private MBeanServer.Type getServerType() {
        return this.serverType;
    }

    private boolean isSystemConnector() {
        return this.systemConnector;
    }

    @Override
    public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                           final GenericSession session,
                                                           final MessageEvent event) throws RequestException {

        try {
            // The token is checked against the URL, not against the MBean server name.
            session.validateSessionAuthToken(getAuthToken(), getUrl());
            final UserGroup userGroup = session.getUserGroup();
            final String name = getMBeanServerName();
            // Built from request data, with true as the fourth argument where the pid variant
            // passes false, and the URL in the slot that the pid variant leaves null.
            final MBeanServer mbeanServer = new MBeanServer(getServerType(),
                                                            userGroup,
                                                            name,
                                                            true,
                                                            false,
                                                            getUrl(),
                                                            false,
                                                            "");

            // Same rule as the name variant: a server that is already connected fails the request
            // before any config lookup or connector creation.
            if (mbeanServer.isConnected())
                throw new RequestException("Server connector for %s already connected.",
                                           Utils.quote(getMBeanServerName()));

            // Looked up by config name and URL, whereas the name variant uses the resolved
            // server's name.
            final ServerLinkConfigMember serverLinkConfig = getServerLinkConfigMember(session, getConfigName(),
                                                                                      getUrl());
            // Unlike the other variants, the system-connector flag comes from the request; the
            // description is built from the config member, the config name and the URL.
            final ServerLinkConnector connector =
                    new ServerLinkConnector(getClientSideUserSessionMBeanServerName(),
                                            serverLinkConfig,
                                            isSystemConnector(),
                                            session,
                                            mbeanServer,
                                            isDynamicConnector(),
                                            event,
                                            getClientSideClientId(),
                                            ServerLinkSession.getUrlDesc(serverLinkConfig, getConfigName(), getUrl()));
            setConnector(connector);

            // The name is read from the stored connector; the URL goes between brackets, for
            // example ServerLink "x" created for url [u].
            final String msg = String.format("ServerLink %s created for url [%s].",
                                             Utils.quote(getConnector().getMBeanServerName()),
                                             getUrl());
            session.addLogEntry(logger, LogLevel.Info, true, msg);

            // Same success path as the other variants: the response is made from this request and
            // carries the global check period in milliseconds.
            final AuthenticateResponse authResponse = AuthenticateResponse.getSuccess(this);
            final int checkPeriod = TalbeTorConfig.getServerLinkCheckPeriodMillis();
            authResponse.setCheckPeriod(checkPeriod);
            return authResponse;
        }
        catch (StatementException e) {
            // The message is logged to the session at error level, then wrapped with a
            // url-specific prefix.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server url connector: %s", e.getMessage());
        }
    }
}
