/*
 * Base for JMX MBeans that send notifications. A subclass supplies the type and the name, and the
 * object name is built once from these and from a domain taken from the class's package. Each fire
 * method stamps a notification with the next sequence number and the current time, attaches an
 * object id as user data, and sends it through the inherited broadcaster. register and unregister
 * use a given server or the stored host, and they log JMX failures instead of throwing them.
 */
package com.melrotia.dsji.util;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.util.ValueTransformer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.AttributeChangeNotification;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public abstract class GenericMBean
        extends NotificationBroadcasterSupport {

    private static final Logger logger = Logger.getLogger(GenericMBean.class);

    /**
     * Shared converter that turns each notification info into its toString text for
     * getNotificationInfoAsText.
     */
    private static final ValueTransformer<MBeanNotificationInfo, String> textTransformer =
            ValueTransformer.newValueTransformer(new Function<MBeanNotificationInfo, String>() {
                @Override
                public String apply(final MBeanNotificationInfo notificationInfo) {
                    return notificationInfo.toString();
                }
            });

    /**
     * Incremented before use, so the first notification gets sequence number 1; numbers count per
     * instance, not across MBeans.
     */
    private final AtomicLong sequenceNum = new AtomicLong(0L);
    /**
     * Taken from the runtime subclass's package with an inner mbeans segment dropped: a.b.mbeans.c
     * gives a.b.c, while a package ending in .mbeans stays unchanged because no dot follows the
     * segment.
     */
    private final String domain = this.getClass().getPackage().getName().replace(".mbeans.", ".");
    private final AtomicBoolean objectNameDerived = new AtomicBoolean(false);
    private String objectName = null;
    /**
     * Null until setMBeanServerHost is called; the no-argument register and unregister pass it on,
     * and a null server throws NullPointerException, which their catches do not handle.
     */
    private MBeanServer mbeanServerHost = null;

    protected GenericMBean() {
    }

    public String getDomain() {
        return this.domain;
    }

    protected abstract String getMBeanType();

    public abstract String getMBeanName();

    public long getSequenceNumber() {
        return this.sequenceNum.incrementAndGet();
    }

    public MBeanServer getMBeanServerHost() {
        return this.mbeanServerHost;
    }

    public void setMBeanServerHost(final MBeanServer mbeanServerHost) {
        this.mbeanServerHost = mbeanServerHost;
    }

    private AtomicBoolean getObjectNameDerived() {
        return this.objectNameDerived;
    }

    public String getMBeanObjectName() {
        // The flag is set only after objectName is written, so a thread that reads true also sees
        // the name. The name is derived once, so later changes to getMBeanType or getMBeanName are
        // not reflected.
        if (!getObjectNameDerived().get()) {
            synchronized (getObjectNameDerived()) {
                if (!getObjectNameDerived().get()) {
                    String domain = getDomain();
                    String type = getMBeanType();
                    this.objectName = deriveObjectName(domain, type, this.getMBeanName());
                    getObjectNameDerived().set(true);
                }
            }
        }
        return this.objectName;
    }

    private static String deriveObjectName(String domain, String type, String mbeanName) {
        // A colon separates the domain in a JMX object name, so it is replaced: domain a.b, type
        // Conn and name host:9 give a.b:type=Conn,name=host-9, and a null or empty type drops the
        // type key.
        String name = mbeanName.replace(":", "-");
        if (!Strings.isNullOrEmpty(type))
            return String.format("%s:type=%s,name=%s", domain, type, name);
        else
            return String.format("%s:name=%s", domain, name);
    }

    public ObjectName getObjectName()
            throws MalformedObjectNameException {
        return new ObjectName(this.getMBeanObjectName());
    }

    public String[] getNotificationInfoAsText() {
        return textTransformer.transform(getNotificationInfo(), String.class);
    }

    public GenericMBean fireConnectionStatusChange(Class<?> clazz, boolean newVal, long objectId) {
        // For clazz Foo and newVal true this reports attribute Foo connection status with message
        // Foo connected, old value false and new value true; the old value is always the opposite
        // of the new one.
        final String attribName = String.format("%s connection status", clazz.getSimpleName());
        final String msg = String.format("%s %s", clazz.getSimpleName(), newVal ? "connected" : "disconnected");
        try {
            // Arguments are evaluated left to right, so a malformed name throws before a sequence
            // number is used up.
            final AttributeChangeNotification notification =
                    new AttributeChangeNotification(this.getObjectName(), this.getSequenceNumber(), System.currentTimeMillis(), msg,
                                                    attribName, Boolean.class.getName(), !newVal, newVal);
            notification.setUserData(objectId);
            this.sendNotification(notification);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
        return this;
    }

    public GenericMBean fireAttributeChange(final Class<?> clazz,
                                            final String attribName,
                                            final String type,
                                            final Object oldVal,
                                            final Object newVal,
                                            final long objectId) {
        // For Foo and size this gives name Foo.size and message Foo.size: 5 when the new value is
        // 5; type is passed through unchanged as the attribute type string.
        final String name = String.format("%s.%s", clazz.getSimpleName(), attribName);
        final String msg = String.format("%s: %s", name, newVal);
        try {
            final AttributeChangeNotification notification =
                    new AttributeChangeNotification(this.getObjectName(), this.getSequenceNumber(), System.currentTimeMillis(), msg,
                                                    name, type, oldVal, newVal);
            notification.setUserData(objectId);
            this.sendNotification(notification);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
        return this;
    }

    public GenericMBean fireNotification(final String type, final String msg, final DsjiShellObject shellObject) {
        try {

            Notification notification = new Notification(type, this.getObjectName(), this.getSequenceNumber(),
                    System.currentTimeMillis(), msg);

            // Without a shell object the user data is -1 instead of an id.
            notification.setUserData(shellObject != null ? shellObject.getObjectId() : -1L);

            this.sendNotification(notification);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
        return this;
    }

    public void register() {
        this.register(this.getMBeanServerHost());
    }

    public void unregister() {
        this.unregister(this.getMBeanServerHost());
    }

    public void register(final MBeanServer mbeanServer) {
        try {
            final ObjectName objectName = this.getObjectName();
            logger.info(String.format("Registering MBean: %s", objectName));
            // Failures are only logged, so the caller cannot tell from this call whether the MBean
            // is registered.
            mbeanServer.registerMBean(this, objectName);
        }
        catch (NotCompliantMBeanException e) {
            logger.error(e);
        }
        catch (InstanceAlreadyExistsException e) {
            logger.error(e);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
        catch (MBeanRegistrationException e) {
            logger.error(e);
        }
    }

    public void unregister(final MBeanServer mbeanServer) {
        try {
            final ObjectName objectName = this.getObjectName();
            logger.info(String.format("Unregistering MBean: %s", objectName));
            mbeanServer.unregisterMBean(objectName);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
        catch (InstanceNotFoundException e) {
            logger.error(e);
        }
        catch (MBeanRegistrationException e) {
            logger.error(e);
        }
    }
}
