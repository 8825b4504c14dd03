/*
 * Represents a connection to an MBean server that already exists in this process and is given
 * directly as a javax MBeanServer, not reached through a JMX connector. It counts as connected
 * from construction onward, and the connect, close, reconnect, service URL and agent setters do
 * nothing. When a shell MBeanServer is given, the constructor loads that server's notification
 * listeners, records the connect time, then fires the connection status change followed by the
 * MBeanServer notification.
 */
package com.talbetor.jmx;

import com.talbetor.conf.Notifications;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

public class LocalConnection
        extends NonBridgedConnection {
    private final MBeanServer jmxMBeanServer;

    public LocalConnection(com.talbetor.shellobjects.MBeanServer mbeanServer,
                           final String name,
                           MBeanServer jmxMBeanServer) {
        super(mbeanServer, name);

        this.jmxMBeanServer = jmxMBeanServer;

        // Marked connected before listeners are loaded and events fired, because initialConnect
        // does nothing and nothing else connects it.
        this.setJmxConnectionStatus(true);

        // A null shell server skips listener setup and event firing; the connection still exists
        // and still reports connected.
        if (mbeanServer != null) {
            // Init notifications list
            this.getMBeanServer().initNotifListenersFromDbms(this);

            this.setLastConnectActionTime(System.currentTimeMillis());

            this.getMBeanServer()
                    .fireConnectionStatusChange(com.talbetor.shellobjects.MBeanServer.class,
                                                true, this.getAdminMXBean(),
                                                this.getMXBean())
                    .fireNotification(Notifications.MBeanServer,
                                      0,
                                      this.getMBeanServer(),
                                      this.getAdminMXBean(),
                                      this.getMXBean());
        }
    }

    @Override
    public void initialConnect(ConnectionKeepAliveService keepAliveService) {
        // Nothing by design
    }

    @Override
    public void closeJmxConnection()
            throws StatementException {
        // Nothing by design
    }

    @Override
    public void forceReconnect()
            throws StatementException {
        // Nothing by design
    }

    @Override
    public void setServiceUrl(String url,
                              JMXServiceURL serviceUrl) {
        // Nothing by design
    }

    @Override
    public void setUseAgent(boolean useAgent) {
        // Nothing by design
    }

    @Override
    public boolean isLocalPlatformConnection() {
        return true;
    }

    @Override
    public ScheduledFuture<?> getScheduledFuture() {
        // No keep-alive task is ever scheduled for a local connection, so callers always get null
        // here.
        return null;
    }

    @Override
    public MBeanServer getJmxMBeanServer() {
        return this.jmxMBeanServer;
    }

    @Override
    public String toString() {
        return String.format("%s localhost connection", Utils.quote(this.getName()));
    }
}
