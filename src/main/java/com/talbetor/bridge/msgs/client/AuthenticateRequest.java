/*
 * Base message for client authentication. The constructor runs on the sending side and captures
 * the login name, token, host name and a protocol version from the client's user session. The
 * server later calls getResponseOnServer, which rejects any version other than the one it expects,
 * resolves the GenericSession from the connector and delegates to the subclass's
 * authenticateOnServer. Any RequestException raised along the way is logged as a warning and
 * turned into a failure AuthenticateResponse rather than propagating. The protected helpers for
 * config members return null when a lookup fails, while the helpers for user groups and MBean
 * servers throw RequestException.
 */
package com.talbetor.bridge.msgs.client;

import com.google.common.base.Strings;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigMember;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public abstract class AuthenticateRequest extends RequestFromClient
{
    private static final long               serialVersionUID = -674966052489615200L;
    private static final Logger             logger           = Logger.getLogger(AuthenticateRequest.class);

    protected static final AtomicLong       counter          = new AtomicLong(0);

    private final String                    bridgeVersion;
    private final String                    loginName;
    private final String                    authToken;
    private final String                    mbeanServerName;
    private final boolean                   dynamicConnector;
    private final String                    hostName;

    protected AuthenticateRequest(final long clientSideClientId,
                                  final String serverSideClientId,
                                  final String mbeanServerName,
                                  final String authToken,
                                  final boolean isDynamic)
    {
        // The client's user session supplies the login name and, when the caller passes no token,
        // the fallback auth token.
        final UserSessionClient uc = UserSession.getSingleton().getUserSessionClient();
        // Sent with the request so the server can compare it with its own expected version in
        // getResponseOnServer; a mismatch fails authentication before any lookup.
        this.bridgeVersion = "0.9.7";
        this.loginName = uc.getLoginName();
        // An explicit token wins; null means the session's own token is used, as
        // AuthenticateStartConfigRequest does by passing null.
        this.authToken = (authToken != null) ? authToken : uc.getAuthToken();
        this.mbeanServerName = mbeanServerName;
        this.dynamicConnector = isDynamic;
        // Resolved where the request is built, so the server sees the sender's host name rather
        // than its own.
        this.hostName = Utils.getHostName();

        // Both ids are stored through the base class so that a failure response can echo the
        // client-side id back.
        this.setClientSideClientId(clientSideClientId);
        this.setServerSideClientId(serverSideClientId);
    }

    protected String getBridgeVersion()
    {
        return this.bridgeVersion;
    }

    protected String getLoginName()
    {
        return this.loginName;
    }

    protected String getAuthToken()
    {
        return this.authToken;
    }

    protected String getMBeanServerName()
    {
        return this.mbeanServerName;
    }

    protected boolean isDynamicConnector()
    {
        return this.dynamicConnector;
    }

    protected String getHostName()
    {
        return this.hostName;
    }

    /**
     * Subclasses do the real check and must set a connector before returning getSuccess; throwing
     * RequestException yields a failure response instead.
     */
    public abstract AuthenticateResponse authenticateOnServer(final ServerBridgeConnection connection,
                                                              final GenericSession session,
                                                              final MessageEvent e) throws RequestException;

    /**
     * Overridden with no work, so this check can never reject an authentication request.
     */
    @Override
    public void verifyMatchingConnectionSessionId()
    {
        // Intentionally empty
    }

    @Override
    public ServerConnector lookupConnector()
    {
        // The server-side client id doubles as the session name used to find the connector.
        final String userSessionSessionName = this.getServerSideClientId();

        final ServerBridgeConnection bc = ServerBridgeConnection.getSingleton();
        final ServerConnector sc = bc.lookupConnector(userSessionSessionName);

        // Stored on the request because a success response reads the session name and token from
        // this connector.
        this.setConnector(sc);
        return sc;
    }

    /**
     * Returns null for dynamic connectors, for a null or empty config name, and when the config
     * lookup throws (logged as an error), so callers must treat null as meaning no member.
     */
    protected ClientProxyConfigMember getClientProxyConfigMember(final GenericSession session,
                                                                 final String configName,
                                                                 final String mbeanServerName,
                                                                 final int port)
    {
        if (this.isDynamicConnector())
            return null;

        if (Strings.isNullOrEmpty(configName))
            return null;

        try
        {
            final ClientProxyConfig config = session.getClientProxyConfigAdmin().getConfig(configName);
            return config.getClientProxyConfigMember(mbeanServerName, port);
        }
        catch (StatementException e)
        {
            logger.error("Could not find ClientProxyConfig " + Utils.quote(configName));
            return null;
        }
    }

    /**
     * Same null rules as getClientProxyConfigMember, but server link members are keyed by MBean
     * server name only, with no port.
     */
    protected ServerLinkConfigMember getServerLinkConfigMember(final GenericSession session,
                                                               final String configName,
                                                               final String mbeanServerName)
    {
        if (this.isDynamicConnector())
            return null;

        if (Strings.isNullOrEmpty(configName))
            return null;

        try
        {
            final ServerLinkConfig config = session.getServerLinkConfigAdmin().getConfig(configName);
            return config.getServerLinkConfigMember(mbeanServerName);
        }
        catch (StatementException e)
        {
            logger.error("Could not find ServerLinkConfig " + Utils.quote(configName));
            return null;
        }
    }

    /**
     * Unlike the config lookups, a failure here becomes a RequestException, which
     * getResponseOnServer converts into a failure response.
     */
    protected UserGroup getUserGroup(final UserGroupAdmin admin, final String groupName) throws RequestException
    {
        try
        {
            return admin.getUserGroup(groupName);
        }
        catch (final StatementException e)
        {
            throw new RequestException("Invalid group name %s.", Utils.quote(groupName));
        }
    }

    /**
     * Looks the name up in the group's session context; a StatementException becomes a
     * RequestException that names the server.
     */
    protected MBeanServer getMBeanServer(final UserGroup group, final String mbeanServerName) throws RequestException
    {
        try
        {
            final GroupSessionContext gc = group.getGroupSessionContext();
            return gc.getMBeanServerAdmin().getServer(mbeanServerName);
        }
        catch (StatementException e)
        {
            throw new RequestException("MBeanServer %s not found.", Utils.quote(mbeanServerName));
        }
    }

    @Override
    public AuthenticateResponse getResponseOnServer(final ServerConnector serverConnector, final MessageEvent e)
    {
        try
        {
            // The version was captured on the client at construction; for example, a request built
            // with 0.9.6 is refused here with an update message.
            if (!this.getBridgeVersion().equals("0.9.7"))
            {
                throw new RequestException("Client version %s is out of date, requires client update to [%s].",
                                           Utils.quote(this.getBridgeVersion()),
                                           Utils.quote("0.9.7"));
            }

            final ServerBridgeConnection bc = ServerBridgeConnection.getSingleton();
            // A null connector, or one that is already a GenericSession, is used as is; any other
            // connector hands over its owning session.
            final GenericSession session = (serverConnector == null || serverConnector instanceof GenericSession)
                                                                                      ? (GenericSession) serverConnector
                                                                                      : serverConnector.getSession();
            return authenticateOnServer(bc, session, e);
        }
        catch (RequestException ex)
        {
            logger.warn(ex.getMessage());
            // The session name is passed as the client name, and the exception message becomes the
            // error text the client receives.
            return this.getFailedAuthentication(this.getClientSideClientId(), this.getSessionName(), ex.getMessage());
        }
    }

    public AuthenticateResponse getFailedAuthentication(final long clientSideClientId,
                                                        final String clientName,
                                                        final String msg)
    {
        return AuthenticateResponse.getFailure(this, clientSideClientId, clientName, msg);
    }
}
