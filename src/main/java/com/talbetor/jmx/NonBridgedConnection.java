/*
 * Forwards each connection operation to the MBeanServerConnection that a subclass returns from
 * getJmxMBeanServer. Every query, attribute access, invocation and listener change therefore goes
 * through that one method and raises whatever it throws when no server is available. Subclasses
 * also decide how the first connection is made and supply the keep-alive future. Notification
 * listeners can be registered directly or under a string key in a NotificationContextManager. A
 * keyed registration stores the object name, listener, filter and handback, so a later removal by
 * key can pass the same four values back to the server. Pausing by key only changes state on those
 * stored contexts.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Subclasses supply getJmxMBeanServer, initialConnect and getScheduledFuture; every forwarding
 * method below depends on the first of these.
 */
public abstract class NonBridgedConnection
        extends JmxConnection {

    protected NonBridgedConnection(MBeanServer mbeanServer, String name) {
        super(mbeanServer, name);
    }

    /**
     * Returns false for every subclass that does not override it.
     */
    public boolean isLocalPlatformConnection() {
        return false;
    }

    /**
     * Opens the first connection. The keep-alive service is passed in so that an implementation
     * can hand connection attempts to it instead of connecting at once, as RemoteConnection does
     * when keep-alive is on.
     */
    public abstract void initialConnect(ConnectionKeepAliveService keepAliveService)
            throws StatementException;

    /**
     * RemoteConnection returns null here when it connected directly rather than through the
     * keep-alive service.
     */
    public abstract ScheduledFuture<?> getScheduledFuture();


    /**
     * Source of the live server for all forwarding methods in this class. RemoteConnection throws
     * when it is not marked connected, and that exception then surfaces from every caller.
     */
    public abstract MBeanServerConnection getJmxMBeanServer()
            throws StatementException;

    @Override
    public String getDefaultDomain()
            throws StatementException, IOException {
        return this.getJmxMBeanServer().getDefaultDomain();
    }

    @Override
    public Set<ObjectInstance> queryMBeans(ObjectName objectName, QueryExp queryExp)
            throws StatementException, IOException {
        return this.getJmxMBeanServer().queryMBeans(objectName, queryExp);
    }

    @Override
    public Set<ObjectName> queryNames(ObjectName objectName, QueryExp queryExp)
            throws StatementException, IOException {
        return this.getJmxMBeanServer().queryNames(objectName, queryExp);
    }

    @Override
    public String[] getDomains()
            throws StatementException, IOException {
        // The array from the server is sorted in place in natural String order. For example,
        // {"java.lang", "JMImplementation"} becomes {"JMImplementation", "java.lang"}, because
        // uppercase letters sort before lowercase.
        String[] domains = this.getJmxMBeanServer().getDomains();
        Arrays.sort(domains);
        return domains;
    }

    @Override
    public int getMBeanCount()
            throws StatementException, IOException {
        return this.getJmxMBeanServer().getMBeanCount();
    }

    @Override
    public MBeanInfo getMBeanInfo(ObjectName objectName)
            throws StatementException, IntrospectionException, InstanceNotFoundException, IOException, ReflectionException {
        return this.getJmxMBeanServer().getMBeanInfo(objectName);
    }

    @Override
    public Object getAttribute(ObjectName objectName, String attribute)
            throws StatementException, InstanceNotFoundException, IOException,
            AttributeNotFoundException, ReflectionException, MBeanException {
        return this.getJmxMBeanServer().getAttribute(objectName, attribute);
    }

    @Override
    public AttributeList getAttributes(ObjectName objectName, String[] attributes)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException {
        return this.getJmxMBeanServer().getAttributes(objectName, attributes);
    }

    @Override
    public void setAttribute(ObjectName objectName, Attribute attribute)
            throws StatementException, InstanceNotFoundException, IOException,
            InvalidAttributeValueException, AttributeNotFoundException, ReflectionException, MBeanException {
        this.getJmxMBeanServer().setAttribute(objectName, attribute);
    }

    @Override
    public AttributeList setAttributes(ObjectName objectName, AttributeList attributes)
            throws StatementException, InstanceNotFoundException, IOException,
            ReflectionException {
        return this.getJmxMBeanServer().setAttributes(objectName, attributes);
    }

    @Override
    public ObjectInstance getObjectInstance(ObjectName objectName)
            throws InstanceNotFoundException, StatementException, IOException {
        return this.getJmxMBeanServer().getObjectInstance(objectName);
    }

    @Override
    public Serializable invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
            throws StatementException,
                   InstanceNotFoundException,
                   IOException,
                   ReflectionException,
                   MBeanException {
        // The operation has already run on the server before its result is checked. A null result
        // passes through as null, while a non-null result that is not Serializable is rejected
        // with StatementException because this method's return type must be Serializable.
        final Object object = this.getJmxMBeanServer().invoke(objectName, operationName, params, signature);
        if (object != null && !(object instanceof Serializable))
            throw new StatementException("invoke() return value not serializable");
        return (Serializable) object;
    }

    @Override
    public NotificationListener addMBeanNotification(ObjectName objectName,
                                                     final NotifListener notifListener,
                                                     MBeanListener mbeanListener,
                                                     MBean mbean)
            throws InstanceNotFoundException, IOException, StatementException {
        // The wrapper runs the NotifListener's lambda with its output, the notification wrapped as
        // a shell Notification, and the given mbean. It does so only for notifications that the
        // NotifListener reports as active.
        final NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotification(Notification notification, Object handback) {
                if (notifListener.isNotificationActive(notification)) {
                    notifListener.getLambdaExpr().executeLambda(notifListener.getOutput(),
                            new com.talbetor.shellobjects.Notification(notification), mbean);
                }
            }
        };

        // The wrapper is stored on the MBeanListener before registration because
        // removeMBeanListener later fetches it from there. JMX removal needs the same listener
        // instance that was added.
        mbeanListener.setNotificationListener(listener);
        // Registers with no filter and the mbean as handback, so a later removal must pass that
        // same mbean as handback to match.
        return addMBeanListener(objectName, listener, null, mbean, notifListener, mbeanListener);
    }

    @Override
    public NotificationListener addMBeanListener(ObjectName objectName,
                                                 NotificationListener listener,
                                                 NotificationFilter filter,
                                                 Object handback,
                                                 NotifListener notifListener,
                                                 MBeanListener localListener)
            throws InstanceNotFoundException, IOException, StatementException {
        // Registers directly with the server and hands back the listener it was given, which
        // callers keep for removal.
        return this.addNotificationListener(objectName, listener, filter, handback);
    }

    @Override
    public void removeMBeanListener(ObjectName objectName,
                                    NotificationFilter filter,
                                    Object handback,
                                    NotifListener notifListener,
                                    MBeanListener localListener)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
        // Uses the wrapper stored by addMBeanNotification, because JMX matches a removal by the
        // listener instance together with the filter and handback.
        NotificationListener listener = localListener.getNotificationListener();
        this.removeNotificationListener(objectName, listener, filter, handback);
    }

    @Override
    public NotificationListener addNotificationListener(NotificationContextManager notificationContextManager,
                                                        String key,
                                                        ObjectName objectName,
                                                        NotificationListener listener,
                                                        NotificationFilter filter,
                                                        Object handBack)
            throws InstanceNotFoundException, IOException, StatementException {

        // Records the four registration values under the key so that
        // removeNotificationListener(manager, key) can later replay them exactly.
        NotificationContext notificationContext = NotificationContext.newContext(key, objectName, listener, filter,
                handBack);
        notificationContextManager.addNotificationContext(notificationContext);
        return this.addNotificationListener(objectName, listener, filter, handBack);
    }

    public NotificationListener addNotificationListener(ObjectName objectName,
                                                        NotificationListener listener,
                                                        NotificationFilter filter,
                                                        Object handBack)
            throws StatementException, InstanceNotFoundException, IOException {
        this.getJmxMBeanServer().addNotificationListener(objectName, listener, filter, handBack);
        return listener;
    }

    @Override
    public void removeNotificationListener(NotificationContextManager notificationContextManager,
                                           String key)
            throws StatementException,
                   ListenerNotFoundException,
                   InstanceNotFoundException,
                   IOException {
        // Looks up the context by key and drops it from the manager before the server call. The
        // key is therefore gone from the manager even if the server removal then throws.
        NotificationContext notificationContext = notificationContextManager.getNotificationContext(key);
        notificationContextManager.removeNotificationContext(notificationContext);
        this.removeNotificationListener(notificationContext.getObjectName(), notificationContext.getListener(),
                notificationContext.getFilter(), notificationContext.getHandBack());
    }

    public void removeNotificationListener(ObjectName objectName,
                                           NotificationListener listener,
                                           NotificationFilter filter,
                                           Object handback)
            throws StatementException, ListenerNotFoundException, InstanceNotFoundException, IOException {
        this.getJmxMBeanServer().removeNotificationListener(objectName, listener, filter, handback);
    }

    @Override
    public void updateNotificationListeners(NotificationContextManager contextManager,
                                            String[] keys,
                                            boolean pause,
                                            long timeStamp) {
        // Nothing is sent to the server; only the stored contexts are paused or resumed with the
        // timestamp. A StatementException from the lookup or from setPaused is logged and the loop
        // moves on, so one bad key does not stop the rest. An empty array changes nothing.
        for (String key : keys) {
            try {
                NotificationContext notificationContext = contextManager.getNotificationContext(key);
                notificationContext.setPaused(pause, timeStamp);
            }
            catch (StatementException e) {
                this.getRemoteLogger().error(e);
            }
        }
    }

    public String getConnectStatusDesc() {
        // The result is "Connected" or "Disconnected", then " at ", then Date.toString of the last
        // connect action time in the JVM's default time zone.
        Date date = new Date(this.getLastConnectActionTime());
        return String.format("%s at %s",
                this.isJmxConnected() ? "Connected" : "Disconnected",
                date.toString());
    }

    @Override
    public boolean isRegistered(ObjectName objectName)
            throws StatementException, IOException {

        // Like every forwarding method here, this throws whatever getJmxMBeanServer throws when
        // there is no live connection, before the server is asked.
        return this.getJmxMBeanServer().isRegistered(objectName);
    }

    @Override
    public boolean isInstanceOf(ObjectName objectName, String className)
            throws StatementException, InstanceNotFoundException, IOException {
        return this.getJmxMBeanServer().isInstanceOf(objectName, className);
    }
}
