/*
 * Runs a JMX RMI connector server that counts open client connections and reports each open, close
 * and failure to the attached client proxy. The first connection turns the proxy's notification
 * listeners on, and the last close turns them off unless the server is shutting down. start is
 * guarded so the underlying server starts only once, and shutdown raises its flag before stopping.
 * The connection callbacks use the client proxy without a null check, so setClientProxy must be
 * called before any client connects.
 */
package com.talbetor.rmi;

import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.proxy.MBeanServerProxy;
import com.melrotia.abob.common.ObjectBridgeException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.log4j.Logger;

public class TalbeTorConnectorServer extends RMIConnectorServer {

    public enum Event {
        Opened, Closed, Failed
    }

    private final static Logger localLogger = Logger.getLogger(TalbeTorConnectorServer.class);

    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean shutdown = new AtomicBoolean(false);
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    /**
     * Counts connections that are currently open; it changes only when a connection opens or
     * closes, and failures leave it alone.
     */
    private final AtomicInteger clientCount = new AtomicInteger(0);

    private final MBeanServer mbeanServer;
    private final NotificationContextManager notificationContextManager;

    /**
     * Stays the class logger until setRemoteLogger replaces it; the setter also passes the new
     * logger on to the notification context manager.
     */
    private Logger remoteLogger = localLogger;
    /**
     * Stays null until setClientProxy is called.
     */
    private ClientProxyConnector clientProxy = null;

    public TalbeTorConnectorServer(final JMXServiceURL serviceUrl,
                                  final Map<String, ?> environment,
                                  final MBeanServer mbeanServer)
            throws IOException {
        super(serviceUrl, environment, mbeanServer);
        this.mbeanServer = mbeanServer;
        this.notificationContextManager = new NotificationContextManager(serviceUrl.toString());
    }

    private AtomicBoolean getStarted() {
        return this.started;
    }

    private Logger getRemoteLogger() {
        return this.remoteLogger;
    }

    public void setRemoteLogger(Logger remoteLogger) {
        this.remoteLogger = remoteLogger;
        this.getNotificationContextManager().setRemoteLogger(remoteLogger);
    }

    private AtomicInteger getClientCount() {
        return this.clientCount;
    }

    public void setInUse(boolean value) {
        this.inUse.set(value);
    }

    public boolean isInUse() {
        return this.inUse.get();
    }

    public ClientProxyConnector getClientProxy() {
        return this.clientProxy;
    }

    @Override
    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    public void setClientProxy(final ClientProxyConnector clientProxy) {
        this.clientProxy = clientProxy;
    }

    public NotificationContextManager getNotificationContextManager() {
        return this.notificationContextManager;
    }

    /**
     * Casts the server passed to the constructor, so it throws ClassCastException unless that
     * server was an MBeanServerProxy.
     */
    public MBeanServerProxy getProxyMBeanServer() {
        return (MBeanServerProxy) this.getMBeanServer();
    }

    public void shutdown() throws IOException {
        // The flag is raised before stop so that connections closed while stopping do not switch
        // the notification listeners off.
        shutdown.set(true);
        this.stop();
    }


    @Override
    public void start() throws IOException {
        // Locking on the flag means repeated or concurrent calls start the underlying server only
        // once; any later call returns without doing anything.
        synchronized (this.getStarted()) {
            if (!this.getStarted().get()) {
                super.start();
                this.getStarted().set(true);
            }
        }
    }


    @Override
    protected void connectionOpened(final String connectionId, final String message, final Object userData) {
        super.connectionOpened(connectionId, message, userData);
        this.getRemoteLogger().info(String.format("ConnectorServer connection opened Id [%s] [%s]", connectionId, message));

        int count = this.getClientCount().incrementAndGet();
        this.getClientProxy().updateClientProxyStatus(Event.Opened, connectionId, message, count);

        // With no clients, the first open raises the count to 1 and passes false, which is logged
        // as turning notifications on; a second open raises the count to 2 and only reports
        // status.
        if (count == 1) {
            try {
                this.getRemoteLogger().info("Turning on notifications");
                this.getClientProxy().updateNotificationListeners(false);
            } catch (ObjectBridgeException e) {
                localLogger.error("In TalbeTorConnectorServer.connectionOpened()", e);
            }
        }
    }

    @Override
    protected void connectionClosed(final String connectionId, final String message, final Object userData) {
        super.connectionClosed(connectionId, message, userData);
        this.getRemoteLogger().info(String.format("ConnectorServer connection closed Id [%s] [%s]", connectionId, message));

        int count = this.getClientCount().decrementAndGet();
        this.getClientProxy().updateClientProxyStatus(Event.Closed, connectionId, message, count);

        // Going from 2 clients to 1 changes nothing, while going from 1 to 0 passes true, which is
        // logged as turning notifications off; during shutdown this step is skipped.
        if (count == 0 && !shutdown.get()) {
            try {
                this.getRemoteLogger().info("Turning off notifications");
                this.getClientProxy().updateNotificationListeners(true);
            } catch (ObjectBridgeException e) {
                localLogger.error("In TalbeTorConnectorServer.connectionClosed()", e);
            }
        }
    }

    @Override
    protected void connectionFailed(final String connectionId, final String message, final Object userData) {
        super.connectionFailed(connectionId, message, userData);
        // Reports -1 in place of a count and leaves the counter as it is.
        this.getClientProxy().updateClientProxyStatus(Event.Failed, connectionId, message, -1);
        this.getRemoteLogger().info(String.format("Connection failed Id [%s] [%s]", connectionId, message));
    }
}
