/*
 * Presents one server as a JMX bean by forwarding reads to the wrapped MBeanServer and wrapping
 * its failures in OperationsException. Besides status flags, URL, filter and host name, it can
 * update URL and filter together and render the server as JSON. It also counts notification
 * listeners on the server's JMX connection and can delete the server through its admin after a
 * typed confirmation. Its JMX name is the server's name and its type is the fixed string
 * MBeanServers; both reach GenericMBean through the overrides.
 */
package com.talbetor.mbeans.mbeanservers;

import com.talbetor.conf.Notifications;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

public class MBeanServerMBean extends GenericMBean implements MBeanServerMXBean {

    private final MBeanServer mbeanServer;

    public MBeanServerMBean(final MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    @Override protected String getMBeanType() {
        return "MBeanServers";
    }

    @Override public String getMBeanName() {
        return getName();
    }

    /**
     * Advertises both server and server-connection notifications, whereas the admin bean lists
     * only the server entry.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.MBeanServer, Notifications.MBeanServerConnection);
    }

    public String getName() {
        return getMBeanServer().getName();
    }

    public String getGroupName() {
        return getMBeanServer().getUserGroup().getName();
    }

    public String getUrl() {
        return getMBeanServer().getUrl();
    }

    public boolean isConnected() {
        return getMBeanServer().isConnected();
    }

    public boolean isBridged() {
        return getMBeanServer().isBridged();
    }

    public boolean isPersisted() {
        return getMBeanServer().isPersisted();
    }

    public boolean isLocal() {
        return getMBeanServer().isLocal();
    }

    public String getFilter() {
        return getMBeanServer().getFilter();
    }

    public void setFilter(final String filter) throws OperationsException {
        try {
            getMBeanServer().setFilter(filter);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Catches Throwable rather than only StatementException. Any failure inside updateServer,
     * including runtime errors, therefore reaches the client as an OperationsException with the
     * original message.
     */
    public String updateServer(final String url, final String filter) throws OperationsException {
        try {
            getMBeanServer().updateServer(url, filter);
            return String.format("%s %s updated.", MBeanServer.class.getSimpleName(),
                                 Utils.quote(getMBeanServer().getName()));
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String asJson() {
        return JsonSupport.asJson(getMBeanServer());
    }

    public String getHostName() {
        return getMBeanServer().getHostName();
    }

    public String getDescription() {
        return getMBeanServer().toString();
    }

    /**
     * The confirmation is checked before the try, so anything verifyDeletion throws stops the call
     * before the admin deletes anything. The reply quotes the name read after deletion.
     */
    public String deleteServer(final String confirmation) throws OperationsException {
        MBeanUtils.verifyDeletion(confirmation);
        try {
            getMBeanServer().getAdmin()
                            .deleteServer(getMBeanServer());
            return String.format("%s %s deleted.", MBeanServer.class.getSimpleName(),
                                 Utils.quote(getMBeanServer().getName()));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Reaches through the server's JMX connection to its notification context manager and reports
     * that manager's size.
     */
    public int getNotificationListenerCount() {
        return getMBeanServer().getJmxConnection().getNotificationContextManager().size();
    }
}
