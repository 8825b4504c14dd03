/*
 * Connects to a remote JMX endpoint, either through JMXConnectorFactory or, in agent mode, by
 * looking up an RMIServer stub in a registry reached over an SSL client socket factory. connect
 * builds a fresh JMXConnector on every attempt. Before opening that connector, it attaches a
 * notification listener that keeps the connected and attempting flags current and closes the
 * connector when the connection closes, fails or loses notifications. With keep-alive on,
 * initialConnect gives the instance to the keep-alive service and keeps the returned future
 * instead of connecting, and closeJmxConnection cancels that future before closing. When an
 * MBeanServer shell object is given, connect and close events update its status and fire
 * notifications through it.
 */
package com.talbetor.jmx;

import com.google.common.collect.Maps;
import com.talbetor.conf.Notifications;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.util.JmxUtils;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

public class RemoteConnection
        extends NonBridgedConnection {

    /**
     * Environment passed both when building the connector and to JMXConnector.connect. The map
     * also serves as the lock that serializes connect attempts.
     */
    private final HashMap<String, Object> env = Maps.newHashMap();

    /**
     * Text form of the endpoint, used in failure exceptions and in toString outside agent mode;
     * serviceUrl is the parsed form used to connect.
     */
    private String url;

    private JMXServiceURL serviceUrl;

    /**
     * Null whenever no connector is open or being opened; a failed connect and closeJmxConnector
     * both reset it.
     */
    private JMXConnector jmxConnector = null;

    private boolean useAgent;

    /**
     * Fixed at construction; in initialConnect it chooses between scheduling through the
     * keep-alive service and connecting immediately.
     */
    private final boolean keepAlive;
    /**
     * Set by initialConnect or setScheduledFuture; stays null when the connection is made
     * directly.
     */
    private ScheduledFuture<?> scheduledFuture = null;

    public RemoteConnection(String name, boolean useAgent)
            throws StatementException {
        // Builds a connection with no shell MBeanServer, an empty description, the name used as
        // URL text and parsed by JmxUtils, and keep-alive off. With no MBeanServer, no
        // connection-event listener is added.
        this(null,
                "",
                name,
                JmxUtils.newJmxServiceUrl(name),
                useAgent, false);
    }

    public RemoteConnection(MBeanServer mbeanServer,
                            String userDesc,
                            String url,
                            JMXServiceURL serviceUrl,
                            boolean useAgent,
                            boolean keepAlive) {
        super(mbeanServer, userDesc);
        this.useAgent = useAgent;
        this.keepAlive = keepAlive;
        this.setServiceUrl(url, serviceUrl);

        // Both callbacks report through the shell MBeanServer, so they are attached only when one
        // exists.
        if (mbeanServer != null)
            this.addJmxConnectionListener(new JmxConnectionListener() {
                @Override
                public void onJmxConnectSuccess() {
                    // initNotifListenersFromDbms runs first on each successful connect, before the
                    // timestamp is set and the status change is announced.
                    mbeanServer.initNotifListenersFromDbms(RemoteConnection.this);

                    RemoteConnection.this.setLastConnectActionTime(System.currentTimeMillis());
                    RemoteConnection.this
                            .getMBeanServer()
                            .fireConnectionStatusChange(MBeanServer.class, true,
                                    RemoteConnection.this.getAdminMXBean(),
                                    RemoteConnection.this.getMXBean())
                            .fireNotification(Notifications.MBeanServer, 0,
                                    RemoteConnection.this.getMBeanServer(),
                                    RemoteConnection.this.getAdminMXBean(),
                                    RemoteConnection.this.getMXBean());
                }

                @Override
                public void onJmxConnectionClosed() {
                    RemoteConnection.this.setLastConnectActionTime(System.currentTimeMillis());
                    // Same chain as on connect, but with false and 1 in place of true and 0.
                    RemoteConnection.this
                            .getMBeanServer()
                            .fireConnectionStatusChange(MBeanServer.class, false,
                                    RemoteConnection.this.getAdminMXBean(),
                                    RemoteConnection.this.getMXBean())
                            .fireNotification(Notifications.MBeanServer, 1,
                                    RemoteConnection.this.getMBeanServer(),
                                    RemoteConnection.this.getAdminMXBean(),
                                    RemoteConnection.this.getMXBean());
                }
            });
    }

    @Override
    public void initialConnect(ConnectionKeepAliveService keepAliveService)
            throws StatementException {
        // With keep-alive, no connection is made here; the service's future is stored so that
        // closeJmxConnection can cancel it later.
        if (this.keepAlive)
            this.scheduledFuture = keepAliveService.add(this);
        else
            this.connect();
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    @Override
    public ScheduledFuture<?> getScheduledFuture() {
        return this.scheduledFuture;
    }

    @Override
    public void setServiceUrl(String url, JMXServiceURL serviceUrl) {
        this.url = url;
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void setUseAgent(boolean useAgent) {
        this.useAgent = useAgent;
    }

    private JMXConnector newJmxConnector(JMXServiceURL serviceUrl, boolean useAgent)
            throws StatementException {
        try {
            JMXConnector jmxConnector;
            if (!useAgent)
                jmxConnector = JMXConnectorFactory.newJMXConnector(serviceUrl, this.getEnv());
            else {
                // Look up the RMI server stub through an SSL registry; the endpoint is the last path segment
                SslRMIClientSocketFactory csf = new SslRMIClientSocketFactory();
                Registry registry = LocateRegistry.getRegistry(serviceUrl.getHost(), serviceUrl.getPort(), csf);
                String path = serviceUrl.getURLPath();
                // Examples: the path "/jmxrmi" gives "jmxrmi", "/a/b" gives "b", and a path
                // without any slash falls back to "jmxrmi".
                String endpoint = !path.contains("/") ? "jmxrmi" : path.substring(path.lastIndexOf("/") + 1,
                        path.length());
                RMIServer stub = (RMIServer) registry.lookup(endpoint);
                jmxConnector = new RMIConnector(stub, this.getEnv());
            }

            final NotificationListener listener = new NotificationListener() {
                @Override
                public void handleNotification(Notification notification, Object o) {
                    String type = notification.getType();

                    if (type.equals(JMXConnectionNotification.OPENED)) {
                        RemoteConnection.this.getRemoteLogger().info("JMXConnection opened CB " + RemoteConnection.this);
                        // OPENED is what clears the attempting flag that connect set, after first
                        // marking the connection as connected.
                        RemoteConnection.this.setJmxConnectionStatus(true);
                        RemoteConnection.this.setAttemptingToConnectStatus(false);
                    }
                    else if (type.equals(JMXConnectionNotification.CLOSED)) {
                        // The check applies only while the connection is marked connected, so
                        // later CLOSED notifications are ignored. The nested closeJmxConnector is
                        // a no-op when the connector field was already cleared, for example during
                        // closeJmxConnection.
                        if (RemoteConnection.this.isJmxConnected()) {
                            RemoteConnection.this.getRemoteLogger().info("JMXConnection closed CB " + RemoteConnection.this);
                            RemoteConnection.this.setJmxConnectionStatus(false);
                            try {
                                RemoteConnection.this.closeJmxConnector();
                            }
                            catch (StatementException e) {
                                RemoteConnection.this.getRemoteLogger().error(e);
                            }
                        }
                    }
                    else if (type.equals(JMXConnectionNotification.FAILED)) {
                        RemoteConnection.this.getRemoteLogger().info("JMXConnection failed CB " + RemoteConnection.this);
                        try {
                            RemoteConnection.this.closeJmxConnector();
                        }
                        catch (StatementException e) {
                            RemoteConnection.this.getRemoteLogger().error(e);
                        }
                    }
                    else if (type.equals(JMXConnectionNotification.NOTIFS_LOST)) {
                        RemoteConnection.this.getRemoteLogger().info("JMXConnection notifications lost CB " + RemoteConnection.this);
                        try {
                            RemoteConnection.this.closeJmxConnector();
                        }
                        catch (StatementException e) {
                            RemoteConnection.this.getRemoteLogger().error(e);
                        }
                    }
                }
            };

            // Attached before connect is called on the connector, so the OPENED notification from
            // that call is seen.
            jmxConnector.addConnectionNotificationListener(listener, null, null);
            return jmxConnector;
        }
        catch (Exception e) {
            // Registry lookup, stub cast and connector creation errors all surface as
            // StatementException.
            throw new StatementException(e);
        }
    }

    private HashMap<String, Object> getEnv() {
        return this.env;
    }

    private String getMBeanServerUrl() {
        return this.url;
    }

    private JMXServiceURL getServiceUrl() {
        return this.serviceUrl;
    }

    private JMXConnector getJmxConnector() {
        return this.jmxConnector;
    }

    private void setJmxConnector(JMXConnector jmxConnector) {
        this.jmxConnector = jmxConnector;
    }

    public void connect()
            throws StatementException {
        // Fast check without the lock. It is repeated inside the lock because another thread may
        // have started connecting between the two checks.
        if (this.isJmxConnected() || this.isAttemptingToConnect())
            return;

        synchronized (this.getEnv()) {
            if (this.isJmxConnected() || this.isAttemptingToConnect())
                return;

            try {
                // The attempting flag is set before connecting so concurrent callers return early;
                // it is cleared by the OPENED notification or by the failure handler below.
                this.setAttemptingToConnectStatus(true);
                this.setJmxConnector(this.newJmxConnector(this.getServiceUrl(), this.useAgent));
                this.getJmxConnector().connect(this.getEnv());
                this.getRemoteLogger().info(String.format("Connected to %s", this));
            }
            catch (IOException | StatementException e) {
                // On failure, the attempting flag and connector are reset so a later connect can
                // retry. Each connection listener gets the message text followed by " at " and the
                // current date. The exception is rethrown with the URL text.
                this.setAttemptingToConnectStatus(false);
                this.setJmxConnector(null);
                this.setJmxConnectFailureMsg(e.getMessage() + " at " + new Date());
                for (JmxConnectionListener listener : this.getJmxConnectionListeners())
                    listener.onJmxConnectFailure(this.getJmxConnectFailureMsg());
                throw new StatementException(e, this.getMBeanServerUrl());
            }
        }
    }

    @Override
    public void closeJmxConnection()
            throws StatementException {
        this.getRemoteLogger().info(String.format("Closing %s", this));
        // cancel(true) stops the keep-alive task, interrupting it if it is running, before the
        // connector is closed.
        if (this.getScheduledFuture() != null)
            this.getScheduledFuture().cancel(true);
        this.closeJmxConnector();
    }

    @Override
    public void forceReconnect()
            throws StatementException {
        this.getRemoteLogger().info(String.format("Closing %s to force reconnect.", this));
        // Unlike closeJmxConnection, this leaves the keep-alive future untouched.
        this.closeJmxConnector();
    }

    private void closeJmxConnector()
            throws StatementException {
        final JMXConnector conn = this.getJmxConnector();
        if (conn != null) {
            // The field is cleared before close, so a CLOSED notification raised during close
            // finds no connector and does not close it a second time.
            this.setJmxConnector(null);

            try {
                conn.close();
            }
            catch (IOException e) {
                throw new StatementException(e);
            }
        }
    }

    @Override
    public MBeanServerConnection getJmxMBeanServer()
            throws StatementException {
        // Relies on the connected flag, which the OPENED notification sets, rather than on whether
        // a connector object exists.
        if (!this.isJmxConnected())
            throw new MBeanServerNotConnectedException(this);

        try {
            return this.getJmxConnector().getMBeanServerConnection();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    private String getJmxUrlDesc() {
        // In agent mode the description is host:port, for example host h and port 9999 give
        // "h:9999"; otherwise it is the URL text.
        return this.useAgent
                ? this.getServiceUrl().getHost() + ":" + this.getServiceUrl().getPort()
                : this.getMBeanServerUrl();
    }

    @Override
    public String toString() {
        // Yields "JmxAgent" or "MBeanServer", then the quoted name, then the URL description in
        // brackets.
        return String.format("%s %s [%s]",
                this.useAgent ? "JmxAgent" : "MBeanServer",
                Utils.quote(this.getName()),
                this.getJmxUrlDesc());
    }
}
