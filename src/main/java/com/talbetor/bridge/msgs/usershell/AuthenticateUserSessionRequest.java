/*
 * Authenticates a user-shell client on the server and builds the server-side user session that
 * will serve it. The client fills the request from its options, and the server runs
 * authenticateOnServer. That method checks the login name and auth token with the user admin and
 * refuses non-superusers who ask for a RootWebDavInstance child session. It then wraps the user's
 * group and a generated unique name in a session config and creates the session object. That
 * session becomes this request's connector. lookupConnector clears the connector, so the connector
 * is set only after authentication succeeds.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.launcher.ServerLinkOptions;
import com.talbetor.shellobjects.ClientProxySession;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.ServerLinkSession;
import com.talbetor.shellobjects.SessionConfigInfo;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserSession;
import com.talbetor.shellobjects.UserSessionConfig;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.channel.MessageEvent;

import static com.talbetor.bridge.common.SessionType.ClientProxyUserSession;
import static com.talbetor.bridge.common.SessionType.RootWebDavInstance;
import static java.lang.String.format;

public final class AuthenticateUserSessionRequest
        extends AuthenticateRequest {

    private static final long serialVersionUID = 8885828810525856656L;

    /**
     * Shared by every instance in the process. incrementAndGet is atomic, so two sessions for the
     * same user created in the same millisecond still get different unique names.
     */
    private static final AtomicLong counter = new AtomicLong(0);

    private final SessionType sessionType;
    private final Set<SessionType> childSessionTypes;
    private final GenericOptions options;
    private final String clientUserSessionObjectName;

    /**
     * options must not be null, because its password is read here and passed to the superclass
     * constructor. The login-name argument is an empty string at this point.
     */
    public AuthenticateUserSessionRequest(final SessionType sessionType,
                                          final Set<SessionType> childSessionTypes,
                                          final long clientSideClientId,
                                          final GenericOptions options,
                                          final String clientUserSessionObjectName) {
        super(clientSideClientId, "", null, options.getPassword(), false);
        this.sessionType = sessionType;
        this.childSessionTypes = childSessionTypes;
        this.options = options;
        this.clientUserSessionObjectName = clientUserSessionObjectName;
    }

    /**
     * Always clears any connector and returns null. Before authentication there is nothing to
     * find, and the real connector is assigned only inside authenticateOnServer.
     */
    @Override
    public ServerConnector lookupConnector() {
        this.setConnector(null);
        return null;
    }

    private SessionType getSessionType() {
        return sessionType;
    }

    private GenericOptions getOptions() {
        return options;
    }

    public String getClientUserSessionObjectName() {
        return this.clientUserSessionObjectName;
    }

    private Set<SessionType> getChildSessionTypes() {
        return this.childSessionTypes;
    }

    /**
     * If the requested session type is ClientProxyUserSession, this builds a ClientProxySession
     * and casts the options to ClientProxyOptions. For every other type it builds a
     * ServerLinkSession and casts them to ServerLinkOptions. Options of the wrong class throw
     * ClassCastException, which is not a StatementException, so it passes through this method
     * unchanged.
     */
    @Override
    public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                           final GenericSession session,
                                                           final MessageEvent event) throws RequestException {

        // The credentials come back from the superclass getters rather than from the options
        // field.
        final String userName = this.getLoginName();
        final String password = this.getAuthToken();

        try {
            // A StatementException from here, or from anything later in the try block, becomes a
            // RequestException that names only the user. The original cause is dropped.
            final User user = serverConnection.getUserAdmin().authenticate(userName, password);

            // Remember the UserGroup assigned to the user
            final UserGroup userGroup = user.getUserGroup();

            // Only superusers can be direct WebDAV connections
            if (SessionType.isType(this.getChildSessionTypes(), RootWebDavInstance) && !user.isSuperUser())
                throw new RequestException("Authentication failed -- %s not a superuser.", userName);

            // Format is name, current millis and counter. For example, user admin at millis 5000
            // with counter value 7 gives "admin-5000-7".
            final String uniqueName = format("%s-%d-%d",
                                             userName,
                                             System.currentTimeMillis(),
                                             counter.incrementAndGet());
            // Create a new SessionConfigInfo for this session
            final SessionConfigInfo sessionConfigInfo = new SessionConfigInfo(userGroup, uniqueName);

            // Create a new UserSessionConfig for this session
            final UserSessionConfig userSessionConfig = new UserSessionConfig(sessionConfigInfo);

            // Create a new UserSession to assign to the ServerConnector
            final UserSession userSession = (this.getSessionType() == ClientProxyUserSession)
                                            ? new ClientProxySession(this.getChildSessionTypes(),
                                                                     userSessionConfig,
                                                                     this.getHostName(),
                                                                     (ClientProxyOptions)this.getOptions(),
                                                                     this.getClientUserSessionObjectName(),
                                                                     user,
                                                                     event,
                                                                     this.getClientSideClientId())
                                            : new ServerLinkSession(this.getChildSessionTypes(),
                                                                    userSessionConfig,
                                                                    this.getHostName(),
                                                                    (ServerLinkOptions)this.getOptions(),
                                                                    this.getClientUserSessionObjectName(),
                                                                    user,
                                                                    event,
                                                                    this.getClientSideClientId());

            // Assign the UserSession to the ServerConnector
            this.setConnector(userSession);

            // The success response is built only after the connector has been set.
            final AuthenticateResponse response = AuthenticateResponse.getSuccess(this);

            // Passes the new session's client-side MBean server name back to the client in the
            // response.
            response.setClientSideUserSessionMBeanServerName(userSession.getClientSideUserSessionMBeanServerName());

            return response;

        } catch (StatementException e) {
            // Covers failed authentication as well as any StatementException raised while the
            // session is being built.
            throw new RequestException("Authentication for %s failed.", userName);
        }
    }
}
