/*
 * Exposes server-wide facts through JMX: the start time from the ServerBridgeConnection singleton,
 * the listening port from TalbeTorConfig, and the system-event notification types listeners can
 * subscribe to. notifyOfShutdown sends those notifications, using the object name and sequence
 * numbers supplied by GenericMBean.
 */
package com.talbetor.mbeans.system;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.conf.Notifications;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.dsji.util.GenericMBean;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;

import org.apache.log4j.Logger;

public class TalbeTorServerMBean
        extends GenericMBean
        implements TalbeTorServerMXBean {

    private final static Logger logger = Logger.getLogger(TalbeTorServerMBean.class);

    private final UserGroup userGroup;

    public TalbeTorServerMBean(final UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    private UserGroup getUserGroup() {
        return this.userGroup;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.SystemEvent);
    }

    @Override
    protected String getMBeanType() {
        return "Server";
    }

    @Override
    public String getMBeanName() {
        // Drops every occurrence of "MBean", so TalbeTorServerMBean becomes TalbeTorServer.
        return this.getClass().getSimpleName().replaceAll("MBean", "");
    }

    /**
     * The text is whatever the start-time object's toString produces, so its format follows that
     * type.
     */
    @Override
    public String getStartTime() {
        return ServerBridgeConnection.getSingleton().getStartTime().toString();
    }

    @Override
    public String getVersion() {
        return "0.9.7";
    }

    @Override
    public int getPort() {
        return TalbeTorConfig.getTalbeTorServerPort();
    }

    /**
     * Sends a system event under the first notification type of SystemEvent, with msg as the text
     * and the seconds as a decimal string in user data, so 30 becomes "30". If the object name
     * cannot be built, the error is logged and nothing is sent.
     */
    public void notifyOfShutdown(final int secs, final String msg) {
        try {
            final String notifType = Notifications.SystemEvent.getNotificationType(0);
            final Notification notification = new Notification(notifType, this.getObjectName(), this.getSequenceNumber(), msg);
            notification.setUserData("" + secs);
            this.sendNotification(notification);
        } catch (MalformedObjectNameException e) {
            logger.error(e);
        }
    }
}
