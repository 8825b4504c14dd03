/*
 * Authenticates a server-link connection for a process identified by pid rather than by a
 * configured name or URL. The constructor sets the config name to null and the dynamic-connector
 * flag to true. authenticateOnServer checks the token against the pid description, builds a new
 * user-type MBeanServer carrying the pid, and wraps it in a ServerLinkConnector that has no config
 * member. It then stores the connector, logs its creation and returns a success response with the
 * configured check period. A StatementException is written to the session log and rethrown as
 * RequestException.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public final class AuthenticateServerLinkByPidRequest
        extends AuthenticateServerLink {

    private static final long serialVersionUID = -6241585066771535699L;
    private static final Logger logger = Logger.getLogger(AuthenticateServerLinkByPidRequest.class);

    /**
     * Numeric process id, given to the new MBeanServer together with pidDesc.
     */
    private final int pid;
    /**
     * Used three ways: as the token validation target, as the MBeanServer's description, and in
     * the creation log line.
     */
    private final String pidDesc;
    /**
     * Becomes the connector's description, in the slot where the other variants pass a value from
     * ServerLinkSession.
     */
    private final String jsonDesc;

    public AuthenticateServerLinkByPidRequest(final String clientSiderUserSessionMBeanServerName,
                                              final long clientSideClientId,
                                              final String serverSideClientId,
                                              final String mbeanServerName,
                                              final int pid,
                                              final String pidDesc,
                                              final String jsonDesc) {
        // Null config name and true for isDynamicConnector, so every pid link is dynamic and
        // carries no config.
        super(clientSiderUserSessionMBeanServerName, clientSideClientId, serverSideClientId, null, mbeanServerName,
              true);
        this.pid = pid;
        this.pidDesc = pidDesc;
        this.jsonDesc = jsonDesc;
    }

    private int getPid() {
        return this.pid;
    }

    private String getPidDesc() {
        return this.pidDesc;
    }

    private String getJsonDesc() {
        return this.jsonDesc;
    }

    @Override
    public final AuthenticateResponse authenticateOnServer(final ServerBridgeConnection serverConnection,
                                                           final GenericSession session,
                                                           final MessageEvent event) throws RequestException {

        try {
            // Validated against the pid description, whereas the name variant validates against
            // the MBean server name.
            session.validateSessionAuthToken(getAuthToken(), getPidDesc());
            final UserGroup userGroup = session.getUserGroup();
            final String name = getMBeanServerName();
            // A new MBeanServer is built on each request instead of being looked up, and no
            // isConnected check follows, so each request of this kind yields a new connector; the
            // url argument is null.
            final MBeanServer mbeanServer = new MBeanServer(MBeanServer.Type.User,
                                                            userGroup,
                                                            name,
                                                            false,
                                                            false,
                                                            null,
                                                            false,
                                                            "",
                                                            getPid(), getPidDesc());
            // Set isSystemConnector to false
            final ServerLinkConnector connector =
                    new ServerLinkConnector(getClientSideUserSessionMBeanServerName(),
                                            null,
                                            false,
                                            session,
                                            mbeanServer,
                                            isDynamicConnector(),
                                            event,
                                            getClientSideClientId(),
                                            getJsonDesc());
            setConnector(connector);

            // Reads the name back from the stored connector, so the log shows the name the
            // connector holds, next to the pid description.
            final String msg = String.format("ServerLink %s created for pid [%s].",
                                             Utils.quote(getConnector().getMBeanServerName()),
                                             getPidDesc());
            session.addLogEntry(logger, LogLevel.Info, true, msg);

            final AuthenticateResponse authResponse = AuthenticateResponse.getSuccess(this);
            final int checkPeriod = TalbeTorConfig.getServerLinkCheckPeriodMillis();
            authResponse.setCheckPeriod(checkPeriod);
            return authResponse;
        }
        catch (StatementException e) {
            // Only StatementException is converted; it is logged to the session at error level and
            // then wrapped with a pid-specific message.
            session.addLogEntry(logger, LogLevel.Error, true, e.getMessage());
            throw new RequestException("Unable to authenticate server pid connector: %s", e.getMessage());
        }
    }
}
