package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.logging.UserGroupLoggingMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;

import org.apache.log4j.Logger;

@IncludeInDocs
public abstract class GroupShellObject<T extends GroupShellObject>
        extends ShellObject<T> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 818190676592881896L;

    /** The group session context. */
    private transient GroupSessionContext groupSessionContext = null;

    /**
     * Instantiates a new group shell object.
     * 
     * @param sessionContext
     *            the session context
     */
    @Hidden
    protected GroupShellObject(final DsjiSessionContext sessionContext) {
        super(sessionContext);
    }

    /**
     * Gets the group session context.
     * 
     * @return the group session context
     */
    @Hidden
    public GroupSessionContext getGroupSessionContext() {
        return this.groupSessionContext;
    }

    /**
     * Sets the group session context.
     * 
     * @param groupSessionContext
     *            the new group session context
     */
    @Hidden
    public void setGroupSessionContext(final GroupSessionContext groupSessionContext) {
        this.groupSessionContext = groupSessionContext;
    }

    /**
     * Gets the system mbean server.
     * 
     * @return the system mbean server
     */
    @Hidden
    protected javax.management.MBeanServer getSystemMBeanServer() {
        return getUserGroup().getSystemMBeanServer();
    }

    /**
     * Gets the user group.
     * 
     * @return the user group
     */
    @Hidden
    public UserGroup getUserGroup() {
        return getGroupSessionContext().getUserGroup();
    }

    /**
     * Gets the user group id.
     * 
     * @return the user group id
     */
    @Hidden
    public long getUserGroupId() {
        return getGroupSessionContext().getUserGroupId();
    }

    /**
     * Adds a log entry to the user group logging MBean.
     */
    @Hidden
    @Override
    public void addLogEntry(final Logger logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {
        // Entries go to the group's logging MXBean rather than to the given logger alone; the
        // entry has no second field set.
        final UserGroup userGroup = getUserGroup();
        final UserGroupLoggingMBean groupLoggingMBean = userGroup.getUserGroupLoggingMXBean();
        groupLoggingMBean.addLogEntry(logger,
                                      writeToXmpp,
                                      new LogEntry(logLevel, null, msg));
    }

    /**
     * Gets the system MBeanServer of the MBeanServer admin.
     */
    protected MBeanServer getSystem() {
        // Resolves through getMBeanServerAdmin, so it also needs the group session context to be
        // set.
        return getMBeanServerAdmin().getSystem();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getUserSessionAdmin()
     */
    @Hidden
    public UserSessionAdmin getUserSessionAdmin() {
        return getGroupSessionContext().getUserSessionAdmin();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getClientProxyConfigAdmin()
     */
    @Hidden
    public ClientProxyConfigAdmin getClientProxyConfigAdmin() {
        return getGroupSessionContext().getClientProxyConfigAdmin();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getServerLinkConfigAdmin()
     */
    @Hidden
    public ServerLinkConfigAdmin getServerLinkConfigAdmin() {
        return getGroupSessionContext().getServerLinkConfigAdmin();
    }

    /**
     * Gets the mbean server group admin.
     * 
     * @return the mbean server group admin
     */
    @Hidden
    public MBeanServerGroupAdmin getMBeanServerGroupAdmin() {
        return getGroupSessionContext().getMBeanServerGroupAdmin();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.talbetor.jmx.GroupSessionContext#getMBeanServerAdmin()
     */
    @Hidden
    public MBeanServerAdmin getMBeanServerAdmin() {
        return getGroupSessionContext().getMBeanServerAdmin();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getNotifListenerAdmin()
     */
    @Hidden
    public NotifListenerAdmin getNotifListenerAdmin() {
        return getGroupSessionContext().getNotifListenerAdmin();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getBeaconAdmin()
     */
    @Hidden
    public BeaconAdmin getBeaconAdmin() {
        return getGroupSessionContext().getBeaconAdmin();
    }

    /*
     * (non-Javadoc)
     * @see com.talbetor.jmx.GroupSessionContext#getTimerAdmin()
     */
    @Hidden
    public TimerAdmin getTimerAdmin() {
        return getGroupSessionContext().getTimerAdmin();
    }
}
