/*
 * Defines the common base for every kind of link to an MBean server, and the factory that picks
 * one. Subclasses supply the MBean operations. The base keeps the shared state: connected and
 * connecting flags, the last connect time, the last failure message, the logger for remote
 * messages, registered listeners and a notification context manager named after the connection.
 * setJmxConnectionStatus is the one place that sets the connected flag and notifies listeners.
 * methodInvoke maps a scripted method call onto invoke and answers two accessors locally.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.mbeans.mbeanservers.MBeanServerAdminMBean;
import com.talbetor.mbeans.mbeanservers.MBeanServerMBean;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

public abstract class JmxConnection {

    protected static final Logger localLogger = Logger.getLogger(JmxConnection.class);

    /**
     * Listeners are kept in registration order; getJmxConnectionListeners returns this list
     * itself, so callers can add to or change it directly.
     */
    private final List<JmxConnectionListener> connectionListeners = Lists.newArrayList();
    /**
     * Connected and connecting states are separate atomic flags; nothing in this class ties one to
     * the other.
     */
    private final AtomicBoolean jmxConnectStatus = new AtomicBoolean(false);
    private final AtomicBoolean attemptingToConnectStatus = new AtomicBoolean(false);
    private final MBeanServer mbeanServer;
    private final String name;
    private final NotificationContextManager notificationContextManager;

    /**
     * Zero until a connect action time is recorded through setLastConnectActionTime.
     */
    private long lastConnectActionTime = 0;
    /**
     * Null until a failure message is recorded; nothing in this class clears it when a connect
     * succeeds.
     */
    private String jmxConnectFailureMsg = null;
    /**
     * Defaults to this class's own logger until setRemoteLogger supplies another.
     */
    private Logger remoteLogger = localLogger;

    protected JmxConnection(final MBeanServer mbeanServer,
                            final String name) {
        this.mbeanServer = mbeanServer;
        this.name = name;
        // Uses getName, so name must be assigned before this line.
        this.notificationContextManager = new NotificationContextManager(this.getName());
    }

    public void setRemoteLogger(final Logger remoteLogger) { this.remoteLogger = remoteLogger; }

    @SuppressWarnings("WeakerAccess")
    protected Logger getRemoteLogger() { return this.remoteLogger; }

    protected MBeanServer getMBeanServer() { return mbeanServer; }

    public String getName() { return name; }

    public long getLastConnectActionTime() { return this.lastConnectActionTime; }

    @SuppressWarnings("WeakerAccess")
    public void setLastConnectActionTime(final long timestamp) { this.lastConnectActionTime = timestamp; }

    private AtomicBoolean getAttemptingToConnectStatus() { return this.attemptingToConnectStatus; }

    @SuppressWarnings("WeakerAccess")
    protected void setJmxConnectFailureMsg(final String msg) { this.jmxConnectFailureMsg = msg; }

    public String getJmxConnectFailureMsg() { return this.jmxConnectFailureMsg; }

    private AtomicBoolean getJmxConnectStatus() { return this.jmxConnectStatus; }

    /**
     * Does nothing by default; subclasses that need an explicit open step override it.
     */
    public void openJmxConnection()
            throws StatementException {}

    public NotificationContextManager getNotificationContextManager() { return this.notificationContextManager; }

    public List<JmxConnectionListener> getJmxConnectionListeners() { return this.connectionListeners; }

    public static JmxConnection create(final MBeanServer mbeanServer)
            throws StatementException {
        final String name = mbeanServer.getName();
        final UserGroup userGroup = mbeanServer.getUserGroup();
        final String url = mbeanServer.getUrl();
        final boolean useAgent = mbeanServer.getUseAgent();

        // Checks run in a fixed order and the first match wins. A bridged server stays bridged
        // even with a pid. A pid other than -1 gives a pid link even if the URL is local, and only
        // then is the URL tested for being local. Everything else becomes a RemoteConnection; for
        // example, pid 1234 with a remote URL gives a LocalPidConnection.
        if (mbeanServer.isBridged()) {
            final JMXServiceURL serviceUrl = mbeanServer.getJmxServiceUrl();
            return new BridgedConnection(mbeanServer, name, url, serviceUrl, useAgent);
        }

        if (mbeanServer.getPid() != -1)
            return new LocalPidConnection(mbeanServer);

        if (TalbeTorConfig.isLocalUrl(url))
            return new LocalConnection(mbeanServer, name, userGroup.getLocalJmxConnection(url));

        // Bridged and remote links both receive the raw URL, its JMXServiceURL form and the
        // useAgent flag.
        final JMXServiceURL serviceUrl = mbeanServer.getJmxServiceUrl();
        return new RemoteConnection(mbeanServer, name, url, serviceUrl, useAgent, true);
    }

    @SuppressWarnings("WeakerAccess")
    public abstract void setServiceUrl(String url, JMXServiceURL serviceUrl);

    @SuppressWarnings("WeakerAccess")
    public abstract void setUseAgent(boolean useAgent);

    public abstract void forceReconnect() throws StatementException;

    public abstract String getDefaultDomain()
            throws StatementException, IOException;

    public abstract String[] getDomains()
            throws StatementException, IOException;

    public abstract boolean isRegistered(ObjectName objName)
            throws StatementException, IOException;

    public abstract boolean isInstanceOf(ObjectName objName, String className)
            throws StatementException, InstanceNotFoundException, IOException;

    public abstract int getMBeanCount()
            throws StatementException, IOException;

    public abstract MBeanInfo getMBeanInfo(ObjectName objName)
            throws StatementException, IntrospectionException, InstanceNotFoundException, IOException, ReflectionException;

    public abstract Set<ObjectInstance> queryMBeans(ObjectName objName, QueryExp query)
            throws StatementException, IOException;

    public abstract Set<ObjectName> queryNames(ObjectName objName, QueryExp query)
            throws StatementException, IOException;

    public abstract Object getAttribute(ObjectName objName, String attribute)
            throws StatementException, InstanceNotFoundException, IOException, AttributeNotFoundException,
                   ReflectionException, MBeanException;

    public abstract AttributeList getAttributes(ObjectName objName, String[] attributes)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException;

    public abstract void setAttribute(ObjectName objName, Attribute attribute)
            throws StatementException, InstanceNotFoundException, IOException, InvalidAttributeValueException,
                   AttributeNotFoundException, ReflectionException, MBeanException;

    public abstract AttributeList setAttributes(ObjectName objName, AttributeList attrList)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException;

    public abstract ObjectInstance getObjectInstance(ObjectName objName)
            throws InstanceNotFoundException, StatementException, IOException;

    public abstract Serializable invoke(ObjectName objName, String operationName, Object[] params, String[] signature)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException, MBeanException;

    public abstract NotificationListener addMBeanNotification(ObjectName objName,
                                                              NotifListener notifListener,
                                                              MBeanListener mbeanListener,
                                                              MBean mbean)
            throws InstanceNotFoundException, IOException, StatementException;

    public abstract NotificationListener addMBeanListener(ObjectName objName,
                                                          NotificationListener listener,
                                                          NotificationFilter filter,
                                                          Object handback,
                                                          NotifListener notifListener,
                                                          MBeanListener mbeanListener)
            throws InstanceNotFoundException, IOException, StatementException;

    public abstract void removeMBeanListener(ObjectName objName,
                                             NotificationFilter filter,
                                             Object handback,
                                             NotifListener notifListener,
                                             MBeanListener mbeanListener)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException, StatementException;

    public abstract NotificationListener addNotificationListener(NotificationContextManager contextManager,
                                                                 String connectionName,
                                                                 ObjectName objName,
                                                                 NotificationListener listener,
                                                                 NotificationFilter filter,
                                                                 Object handback)
            throws InstanceNotFoundException, IOException, StatementException;

    public abstract void removeNotificationListener(NotificationContextManager contextManager, String contextId)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException;

    public abstract void updateNotificationListeners(NotificationContextManager contextManager,
                                                     String[] ids,
                                                     boolean restartTimer,
                                                     long replyTimeoutMillis)
            throws StatementException;

    /**
     * Both MXBean accessors read through the owning MBeanServer on each call rather than caching
     * the result.
     */
    protected MBeanServerMBean getMXBean() {
        return this.getMBeanServer().getMBeanServerMXBean();
    }

    protected MBeanServerAdminMBean getAdminMXBean() {
        return this.getMBeanServer().getAdminMXBean();
    }

    public abstract void closeJmxConnection()
            throws StatementException;

    /**
     * Listeners are notified on every call, even when the flag already held that value. true calls
     * onJmxConnectSuccess and false calls onJmxConnectionClosed, so onJmxConnectFailure is never
     * sent from here.
     */
    @SuppressWarnings("WeakerAccess")
    public void setJmxConnectionStatus(final boolean connected) {
        // The flag is set before any listener runs, so a listener calling isJmxConnected sees the
        // new state.
        this.getJmxConnectStatus().set(connected);

        for (final JmxConnectionListener listener : this.getJmxConnectionListeners())
            if (connected)
                listener.onJmxConnectSuccess();
            else
                listener.onJmxConnectionClosed();
    }

    public boolean isJmxConnected() { return this.getJmxConnectStatus().get(); }

    protected UserGroup getUserGroup() { return this.getMBeanServer().getUserGroup(); }

    protected boolean isAttemptingToConnect() { return this.getAttemptingToConnectStatus().get(); }

    protected void setAttemptingToConnectStatus(final boolean val) {
        this.getAttemptingToConnectStatus().set(val);
    }

    public void addJmxConnectionListener(final JmxConnectionListener listener) {
        this.getJmxConnectionListeners().add(listener);
    }

    /**
     * paramList and sigList must be non-null, and sigList holds the type names for paramList in
     * the same order, as a JMX invoke expects.
     */
    public Object methodInvoke(final MBean mbean, final String methodName, final List<Object> paramList, final List<String> sigList)
            throws StatementException, ReflectionException {

        // Two zero-argument accessors are answered from the MBean object without a server round
        // trip; a call to getServer with one argument falls through to invoke like any other
        // operation.
        if (methodName.equals("getServer") && paramList.size() == 0)
            return mbean.getMBeanServer();

        if (methodName.equals("getObjectName") && paramList.size() == 0)
            return mbean.getObjectName();

        // Both lists are copied to arrays because invoke takes the JMX array form.
        final Object[] params = paramList.toArray(new Object[paramList.size()]);
        final String[] signature = sigList.toArray(new String[sigList.size()]);
        try {
            // Instance-not-found, I/O and MBean exceptions are wrapped as StatementException;
            // ReflectionException and StatementException from invoke propagate unchanged.
            return this.invoke(mbean.getObjectName(), methodName, params, signature);
        }
        catch (final InstanceNotFoundException e) {
            throw new StatementException(e);
        }
        catch (final IOException e) {
            throw new StatementException(e);
        }
        catch (final MBeanException e) {
            throw new StatementException(e);
        }
    }
}
