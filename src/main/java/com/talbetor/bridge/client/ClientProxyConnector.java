/*
 * Connector that exposes a JMX connector server for one named MBean server and port once the
 * bridge authenticates it. The constructor registers a management bean for the connector and
 * attaches a listener that handles only client-proxy authentication responses. On success it
 * records the session name and token and starts the RMI connector server; on failure it
 * unregisters the bean. Two flags track the server: started is set once start succeeds, running is
 * cleared on stop, and stopRmiServer checks them in that order. Status and notification-listener
 * updates go to the server through the inherited submit.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.clientproxy.AuthenticateClientProxyRequest;
import com.talbetor.bridge.msgs.clientproxy.UpdateClientProxyStatusPost;
import com.talbetor.bridge.msgs.clientproxy.UpdateNotificationListenersPost;
import com.talbetor.mbeans.client.ClientProxyConnectorMBean;
import com.talbetor.rmi.TalbeTorConnectorServer;
import com.talbetor.rmi.ServerProvider;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public class ClientProxyConnector
        extends ClientConnector {
    private static final Logger logger = Logger.getLogger(ClientProxyConnector.class);
    private final AtomicBoolean rmiServerStarted = new AtomicBoolean(false);
    private final AtomicBoolean rmiServerRunning = new AtomicBoolean(false);
    private final ClientProxyConnectorMBean clientProxyConnectorMBean;
    private final String mbeanServerName;
    private final int port;

    public ClientProxyConnector(final ClientProxySession clientProxySession,
                                final String mbeanServerName,
                                final int port,
                                final String configName,
                                final boolean isDynamic)
            throws StatementException {

        // Passing a null login name makes ClientConnector take the login from the user session's
        // client.
        super(clientProxySession.getBridgeConnection(), null, configName, isDynamic);
        this.mbeanServerName = mbeanServerName;
        this.port = port;
        this.clientProxyConnectorMBean = new ClientProxyConnectorMBean(this);

        // The user session singleton must be a ClientProxySession here, or the cast throws
        // ClassCastException. The MBean host comes from its bridge connection's platform.
        final ClientProxySession session = (ClientProxySession) UserSession.getSingleton();
        getClientProxyConnectorMBean().setMBeanServerHost(session.getBridgeConnection().getPlatform());
        // The bean is registered before authentication; the failure callback below unregisters it.
        getClientProxyConnectorMBean().register();

        addBridgeListener(new ClientBridgeConnectionListener(getClass().getSimpleName()) {
            @Override
            public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse response) {

                setSessionName(response.getSessionName());
                setAuthToken(response.getSessionAuthToken());

                final int checkPeriod = response.getCheckPeriod();
                // A check period of -1 is only reported, and the RMI server is still started with
                // it.
                if (checkPeriod == -1)
                    dualLoggerError("Check period not set for ClientProxy");

                // A start failure is reported on both loggers and not passed on, so the
                // authentication callback completes normally.
                try {
                    startRmiServer(checkPeriod);
                }
                catch (IOException e) {
                    dualLoggerError(String.format("Unable to start RMI server: [%s]", Utils.stripNL(e.getMessage())));
                }
            }

            @Override
            public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse response) {

                getClientProxyConnectorMBean().unregister();
            }

            @Override
            public Class<? extends AuthenticateRequest> getAuthenticateClass() {
                return AuthenticateClientProxyRequest.class;
            }
        });
    }

    /**
     * Set by startRmiServer and kept after a stop, so the stop message can still show the address.
     */
    private JMXServiceURL serviceUrl = null;


    private TalbeTorConnectorServer rmiConnectorServer = null;

    public TalbeTorConnectorServer getRmiConnectorServer() { return rmiConnectorServer; }

    public int getPort() { return this.port; }

    private ClientProxyConnectorMBean getClientProxyConnectorMBean() { return this.clientProxyConnectorMBean; }

    public String getMBeanServerName() { return mbeanServerName; }

    public boolean isRmiServerStarted() { return getRmiServerStarted().get(); }

    public boolean isRmiServerRunning() { return getRmiServerRunning().get(); }

    private AtomicBoolean getRmiServerRunning() { return this.rmiServerRunning; }

    private AtomicBoolean getRmiServerStarted() { return this.rmiServerStarted; }

    /**
     * For example, login "ops", MBean server "prod" and port 9010 give "ops-prod-9010".
     */
    public String getMBeanName() { return String.format("%s-%s-%d", getLoginName(), getMBeanServerName(), getPort()); }

    /**
     * Writes each message to both the local log4j logger and the connector's remote logger.
     */
    private void dualLoggerInfo(final String msg) {
        logger.info(msg);
        getRemoteLogger().info(msg);
    }

    private void dualLoggerError(final String msg) {
        logger.error(msg);
        getRemoteLogger().error(msg);
    }

    private void startRmiServer(final int checkPeriod)
            throws IOException {

        // The service URL is built from this machine's host name and the configured port.
        this.serviceUrl = Utils.getJmxServiceUrl(getHostName(), getPort());

        try {
            // A start failure is logged here and rethrown, so the started and running flags below
            // stay false.
            this.rmiConnectorServer = ServerProvider.getConnectorServer(this, this.serviceUrl, checkPeriod);
            getRmiConnectorServer().start();
        }
        catch (IOException e) {
            logger.error(e);
            getRemoteLogger().error(e);
            throw e;
        }

        // Reached only after start has returned, so both flags become true together.
        getRmiServerStarted().set(true);
        getRmiServerRunning().set(true);
        final String url = String.format("Started MBeanserver %s listening on [%s]",
                                         Utils.quote(getMBeanServerName()),
                                         this.serviceUrl);
        dualLoggerInfo(url);
    }

    /**
     * The RMI server is stopped before the inherited executor shutdown.
     */
    public void stopConnector() throws IOException {
        stopRmiServer();
        super.stopConnector();
    }

    private void stopRmiServer() {
        // Order matters. A proxy that was never started is reported as such. One that was started
        // but already stopped is reported as not running, because stopping clears only the running
        // flag and leaves the started flag true.
        if (!getRmiServerStarted().get()) {
            dualLoggerError(String.format("Stopping ClientProxy for %s:%d but never started it",
                                          getMBeanServerName(),
                                          getPort()));
            return;
        }

        if (!getRmiServerRunning().get()) {
            dualLoggerError(String.format("Stopping ClientProxy for %s:%d but it is not running",
                                          getMBeanServerName(),
                                          getPort()));
            return;
        }

        // Stopping marks the server as not in use rather than calling a stop method, and the
        // reference is dropped either way.
        if (getRmiConnectorServer() != null) {
            getRmiServerRunning().set(false);
            getRmiConnectorServer().setInUse(false);
        }
        this.rmiConnectorServer = null;

        final String msg = String.format("Stopped ClientProxy for %s:%d listening on [%s]",
                                         Utils.quote(getMBeanServerName()),
                                         getPort(),
                                         this.serviceUrl);
        dualLoggerInfo(msg);
    }

    public String getConnectionDesc() {
        return String.format("Client connector %s for MBeanServer %s @ %s",
                             getSessionName(), getMBeanServerName(), getServerUrl());
    }

    public void updateNotificationListeners(final boolean pause)
            throws ObjectBridgeException {
        // Does nothing while the RMI server is not running; running is only true while the server
        // reference is set. Otherwise every current notification id is sent along with the pause
        // flag.
        if (!isRmiServerRunning())
            return;

        final String[] notificationIds = getRmiConnectorServer().getNotificationContextManager().getNotificationIds();
        submit(new UpdateNotificationListenersPost(notificationIds, pause));
    }

    public void updateClientProxyStatus(final TalbeTorConnectorServer.Event event,
                                        final String connectionId,
                                        final String message,
                                        final int lastCount) {
        // Delivery failures are logged and not thrown to the caller.
        try {
            submit(new UpdateClientProxyStatusPost(event, connectionId, message, lastCount));
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
        }
    }

    public String toString() {
        return (String.format("%s %s:%d [%s]", getClass().getSimpleName(), getMBeanServerName(), getPort(), getSessionName()));
    }
}
