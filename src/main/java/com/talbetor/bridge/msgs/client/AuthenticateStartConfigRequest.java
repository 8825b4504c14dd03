/*
 * Authenticates a client that asks the server to start a named client proxy or server link
 * configuration. The request carries launch options, the config name and a session type. On the
 * server, authenticateOnServer validates the token against the config name, walks from the user to
 * its group's config admins and builds the matching config instance as the connector. Which
 * instance is built depends on both the session type and whether the group has a config by that
 * name, and any other combination is an error. Every StatementException is logged to the session
 * and rethrown as RequestException, which the base class turns into a failure response.
 */
package com.talbetor.bridge.msgs.client;

import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.launcher.ServerLinkOptions;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigAdmin;
import com.talbetor.shellobjects.ClientProxyConfigInstance;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigAdmin;
import com.talbetor.shellobjects.ServerLinkConfigInstance;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserSession;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateStartConfigRequest extends AuthenticateRequest
{
    private static final long      serialVersionUID = -1800800333480938106L;
    private static final Logger    logger           = Logger.getLogger(AuthenticateStartConfigRequest.class);

    private final com.talbetor.bridge.common.SessionType  sessionType;
    private final String           requestConfigName;
    /**
     * Must be ClientProxyOptions for a client proxy session or ServerLinkOptions for a server link
     * session, because authenticateOnServer casts it to match and a wrong type throws
     * ClassCastException.
     */
    private final GenericOptions   options;

    public AuthenticateStartConfigRequest(final long clientSideClientId,
                                          final String serverSideClientId,
                                          final GenericOptions options,
                                          final String configName,
                                          final com.talbetor.bridge.common.SessionType sessionType)
    {
        // Passes no MBean server name, a null token so that the client session's token is used,
        // and false for dynamic, so the base config member helpers do not return null early.
        super(clientSideClientId, serverSideClientId, null, null, false);

        this.options = options;
        this.sessionType = sessionType;
        this.requestConfigName = configName;
    }

    private GenericOptions getOptions()
    {
        return this.options;
    }

    private com.talbetor.bridge.common.SessionType getSessionType()
    {
        return this.sessionType;
    }

    private String getRequestConfigName()
    {
        return this.requestConfigName;
    }

    @Override
    public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverBridgeConnection,
                                                           final GenericSession genericSession,
                                                           final MessageEvent e) throws RequestException
    {
        // The session passed in must be a shellobjects UserSession, because both config instances
        // are built around one.
        final UserSession userSession = (UserSession) genericSession;

        final String configName = this.getRequestConfigName();

        final String userName = this.getLoginName();

        try
        {
            // Checked before any user or config lookup, so a token that does not validate stops
            // the request early.
            genericSession.validateSessionAuthToken(getAuthToken(), configName);

            final User user = serverBridgeConnection.getUserAdmin().getUser(userName);
            final UserGroup userGroup = user.getUserGroup();
            final GroupSessionContext groupSessionContext = userGroup.getGroupSessionContext();
            final ClientProxyConfigAdmin clientProxyConfigAdmin = groupSessionContext.getClientProxyConfigAdmin();
            final ServerLinkConfigAdmin serverLinkConfigAdmin = groupSessionContext.getServerLinkConfigAdmin();

            final SessionType sessionType = this.getSessionType();
            final ServerConnector conn;

            // The session type alone is not enough, because the group's admin for that kind must
            // also hold a config by this name; otherwise control moves on to the next test or the
            // error branch.
            if (sessionType.isClientProxyConfigInstance() && clientProxyConfigAdmin.hasConfig(configName))
            {
                final ClientProxyConfig cpc = clientProxyConfigAdmin.getConfig(configName);
                conn = new ClientProxyConfigInstance(userSession,
                                                     cpc,
                                                     this.getHostName(),
                                                     user,
                                                     (ClientProxyOptions) this.getOptions(),
                                                     e,
                                                     this.getClientSideClientId(),
                                                     this.getServerSideClientId());
            }
            else if (sessionType.isServerLinkConfigInstance() && serverLinkConfigAdmin.hasConfig(configName))
            {
                final ServerLinkConfig slc = serverLinkConfigAdmin.getConfig(configName);
                conn = new ServerLinkConfigInstance(userSession,
                                                    slc,
                                                    this.getHostName(),
                                                    user,
                                                    (ServerLinkOptions) this.getOptions(),
                                                    e,
                                                    this.getClientSideClientId(),
                                                    this.getServerSideClientId());
            }
            else
            {
                // Thrown as a StatementException so that the catch below logs and wraps it in the
                // same way as lookup failures.
                throw new StatementException("Invalid %s %s name %s",
                                             sessionType.name(),
                                             SessionType.class.getSimpleName(),
                                             this.getRequestConfigName());
            }
            // Must come before getSuccess, which reads the session name and token from this
            // connector.
            this.setConnector(conn);
            return AuthenticateResponse.getSuccess(this);
        }
        catch (final StatementException e1)
        {
            // The failure is recorded in the session's own log before it is rethrown; the catch
            // variable is e1 because e already names the message event.
            genericSession.addLogEntry(logger, LogLevel.Error, true, e1.getMessage());
            throw new RequestException("Unable to authenticate config connector %s: %s", configName, e1.getMessage());
        }
    }
}
