/*
 * Connects to another JVM on this machine by process id through the Attach API. It attaches to the
 * target, reads its local JMX connector address, starts the management agent there if no address
 * exists, detaches, and opens a JMXConnector to that address. The constructor does this eagerly,
 * so an object exists only after a successful connect, and any failure becomes a
 * StatementException. After connecting, it loads notification listeners, records the connect time
 * and fires the status change and the MBeanServer notification. Its lifecycle operations are
 * no-ops.
 */
package com.talbetor.jmx;

import com.talbetor.conf.Notifications;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.util.JmxUtils;
import com.talbetor.util.VirtualMachineDescription;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

@SuppressWarnings("restriction")
public class LocalPidConnection
        extends NonBridgedConnection {
    /**
     * Agent property that holds the JMX service URL of the target VM's local connector; it is
     * absent until that VM's local management agent has been started.
     */
    private static final String CONNECTOR_ADDRESS = "com.sun.management.jmxremote.localConnectorAddress";

    private JMXConnector jmxConnector = null;

    public LocalPidConnection(MBeanServer mbeanServer)
            throws StatementException {
        // The connection name is "pid: " followed by the process id, e.g. "pid: 4321", and
        // toString prints that name quoted.
        super(mbeanServer, "pid: " + mbeanServer.getPid());

        int pid = mbeanServer.getPid();

        try {
            this.jmxConnector = getLocalConnection(pid);
        }
        catch (Exception e) {
            throw new StatementException(e.getMessage());
        }

        this.setJmxConnectionStatus(true);

        // Init notifications list
        mbeanServer.initNotifListenersFromDbms(this);

        this.setLastConnectActionTime(System.currentTimeMillis());

        this.getMBeanServer()
                .fireConnectionStatusChange(MBeanServer.class,
                                            true, this.getAdminMXBean(),
                                            this.getMXBean())
                .fireNotification(Notifications.MBeanServer,
                                  0,
                                  this.getMBeanServer(),
                                  this.getAdminMXBean(),
                                  this.getMXBean());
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
        return null;
    }

    private JMXConnector getJmxConnector() {
        return this.jmxConnector;
    }

    @Override
    public MBeanServerConnection getJmxMBeanServer()
            throws StatementException {
        // The status is checked before touching the connector, so a disconnected state throws
        // MBeanServerNotConnectedException instead of calling the connector.
        if (!this.isJmxConnected())
            throw new MBeanServerNotConnectedException(this);

        try {
            return this.getJmxConnector().getMBeanServerConnection();
        }
        catch (IOException e) {
            throw new StatementException(e);
        }
    }

    @Override
    public String toString() {
        return String.format("%s localhost connection", Utils.quote(this.getName()));
    }

    private static JMXConnector getLocalConnection(int pid)
            throws StatementException {
        // The pid is first resolved to a VM descriptor, because the attach call below needs that
        // descriptor.
        VirtualMachineDescription desc = JmxUtils.getVirtualMachineDescription(pid);
        VirtualMachineDescriptor vmd = desc.getDescriptor();

        try {
            VirtualMachine vm = VirtualMachine.attach(vmd);
            Properties props = vm.getAgentProperties();
            String connectorAddress = props.getProperty(CONNECTOR_ADDRESS);

            if (connectorAddress == null) {
                // No connector yet, so start the local management agent in the target VM
                connectorAddress = vm.startLocalManagementAgent();
            }
            // Detaches as soon as the address is known; the JMX connection that follows goes
            // through the connector URL, not the attach session.
            vm.detach();

            JMXServiceURL url = new JMXServiceURL(connectorAddress);
            return JMXConnectorFactory.connect(url);
        }
        catch (Exception e) {
            throw new StatementException(e.getMessage());
        }
    }
}
